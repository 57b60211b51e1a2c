/*
 * Carries each edit in a row's text field into the adapter. The trimmed text replaces the row's
 * value, the listener hears of the change, and a new empty row is added once the last one is
 * filled. Each view holder owns one instance, which is detached while the holder binds.
 */
package ru.pelraro.android.optimum.baseui.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class MultiInputTextWatcher(
    private val holder: MultiInputDialogFragment.MultiInputDialogAdapter.MultiInputViewHolder,
    private val adapter: MultiInputDialogFragment.MultiInputDialogAdapter
) : TextWatcher {

    /**
     * Only the finished text matters, so the two earlier callbacks do nothing.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // INVISIBLE rather than GONE keeps the row's layout width stable while the delete button
        // hides.
        holder.delete.visibility = if (editable.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        // Stored trimmed, so "  " becomes empty and is dropped by getValues; a position of -1 is
        // ignored by updateValue.
        adapter.updateValue(editable.toString().trim(), holder.adapterPosition)
        // The listener is told after every edit, not only when editing ends.
        adapter.listener.onValuesUpdated(adapter._attrId, adapter)
        // When a new empty row is appended, the selected row is redrawn and the new last row is
        // announced as inserted.
        if (adapter.addEmptyValue()) {
            adapter.notifyItemChanged(adapter.selectedPosition)
            adapter.notifyItemInserted(adapter.list.size - 1)
        }
    }
}
