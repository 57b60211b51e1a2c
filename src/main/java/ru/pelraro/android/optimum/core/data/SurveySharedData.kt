/*
 * Shares survey state among screens that use the same view model: the loaded sections, one-off
 * section selection events and the current selection index.
 */
package ru.pelraro.android.optimum.core.data

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

import ru.pelraro.android.optimum.logic.survey.SurveySection

class SurveySharedData(application: Application) : AndroidViewModel(application) {

    val sectionsLiveData = MutableLiveData<List<SurveySection>>()
    /**
     * With one extra slot and DROP_OLDEST, emits never suspend; a newer event replaces an
     * undelivered older one.
     */
    val selectSectionEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val currentSelection = MutableLiveData<Int>()
}
