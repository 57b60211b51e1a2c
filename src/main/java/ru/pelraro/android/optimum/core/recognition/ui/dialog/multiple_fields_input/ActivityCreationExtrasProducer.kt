/*
 * Extras producer for activity-scoped view models: a supplied producer is asked first, and a null
 * result or no producer at all falls back to the host activity's default creation extras.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies creation extras from the host activity, for a view model scoped to that activity rather
 * than to the fragment.
 */
class ActivityCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    /**
     * requireActivity() throws while the fragment is detached.
     */
    override operator fun invoke(): CreationExtras {
        @Suppress("IfThenToElvis")
        return if (extrasProducer != null) extrasProducer.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
        else fragment.requireActivity().defaultViewModelCreationExtras
    }
}
