/*
 * Keeps a row's text field focused when focus is taken away right after the user gave it, and
 * records the focused row in the adapter. A gain stores its time and view, and a loss within
 * minDelta milliseconds of that gain posts a request that returns focus to the same view. This
 * guard works only when the adapter focuses by default, while the selected flag and
 * selectedPosition are updated on every change.
 */
package ru.pelraro.android.optimum.baseui.dialog

import android.view.View
import android.widget.EditText

class MultiInputFocusListener(
    private val adapter: MultiInputDialogFragment.MultiInputDialogAdapter,
    private val holder: MultiInputDialogFragment.MultiInputDialogAdapter.MultiInputViewHolder
) : View.OnFocusChangeListener {

    /**
     * Time of the last accepted focus gain; a loss within minDelta of it counts as spurious.
     */
    private var focusTime: Long = 0
    private var focusTarget: View? = null
    /**
     * Milliseconds. After a gain at 1000, a loss at 1200 has a delta of 200, which is within the
     * limit, so focus is returned; a loss at 1400 is accepted.
     */
    private val minDelta = 300

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val viewEditText = view as EditText
        if (adapter.isFocusByDefault()) {
            val clickTime = System.currentTimeMillis()
            val delta = clickTime - focusTime
            if (hasFocus) {
                // Gains closer than minDelta to the previous one keep the earlier time and target,
                // so repeated focus bouncing cannot extend the window.
                if (delta > minDelta) {
                    focusTime = clickTime
                    focusTarget = view
                }
            } else {
                // Focus lost right after being gained: give it back to the same view
                if (delta <= minDelta) {
                    if (view === focusTarget && view != null) {
                        // Posted so the focus request runs after the current focus change has
                        // finished dispatching.
                        view.post { focusTarget!!.requestFocus() }
                    }
                }
            }
        }

        // Selection mirrors focus so the focused row's selected state is set and cleared on every
        // change.
        viewEditText.isSelected = hasFocus
        if (hasFocus) {
            // onBindViewHolder uses this position to mark the row selected and focus it again
            // after a rebind.
            adapter.selectedPosition = holder.adapterPosition
        }
    }
}
