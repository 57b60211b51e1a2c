/*
 * Function object returning the host activity's default view model factory; requireActivity throws
 * IllegalStateException when the fragment is not attached.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class RecognitionActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    /**
     * The view model is built with the activity's default factory.
     */
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
