/*
 * Function object returning the host activity's view model store; it needs an attached fragment,
 * since requireActivity throws otherwise.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RecognitionActivityViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {

    /**
     * The view model store is the activity's, so the view model is shared with the activity.
     */
    override fun invoke() = fragment.requireActivity().viewModelStore
}
