/*
 * Function object giving view model lookup the host activity's store; a view model already in that
 * store is returned rather than created again.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SurveyActivityViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {

    /**
     * Uses the activity's store, so the view model is shared with the activity and outlives this
     * fragment.
     */
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore

}
