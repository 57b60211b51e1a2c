/*
 * Function object supplying CreationExtras for a view model; since the given producer returns
 * non-null extras, the activity defaults apply only when no producer is passed at all.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class RecognitionActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {

    /**
     * Caller-supplied extras take precedence; otherwise the activity's default creation extras are
     * used.
     */
    override fun invoke() = extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
