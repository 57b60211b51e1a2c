/*
 * Keeps an optional DocumentContentManager in an AndroidViewModel; it stays null until some caller
 * assigns it.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import ru.pelraro.android.optimum.core.data.DocumentContentManager

class DocumentContentSharedData(application: Application) : AndroidViewModel(application) {

    var documentContentManager: DocumentContentManager? = null
}
