/*
 * Function object returning the fragment it was built with on every call; the dialog wraps it into
 * its lazy store owner.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.fragment.app.Fragment

/**
 * Returns the fragment itself as the default store owner for fragment-scoped view models.
 */
class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override operator fun invoke(): Fragment = fragment
}
