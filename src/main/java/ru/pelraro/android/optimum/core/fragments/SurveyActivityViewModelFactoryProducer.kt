/*
 * Function object that gives view model creation the host activity's default factory, the same
 * factory the activity itself uses.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SurveyActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    /**
     * Requires an attached activity, otherwise requireActivity throws.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory

}
