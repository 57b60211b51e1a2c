/*
 * Function object supplying CreationExtras for survey view models: it calls the optional producer
 * and falls back on the host activity, which must be attached for requireActivity not to throw.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class SurveyActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment
) : () -> CreationExtras {

    /**
     * Caller-supplied extras win; the activity's defaults are used only when no producer is given
     * or it returns null.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras

}
