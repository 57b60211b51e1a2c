/*
 * Suspend block that copies the results of the multiple-fields input dialog into one product item
 * and then refreshes the screen. Each listed attribute gets its bundle set on the fragment's data.
 * The item's row then drops its loading state and is redrawn. Unless the dialog is still showing,
 * a delayed reload runs reloadOrUpdateProductsList.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input.MultipleFieldsInputDialogFragment
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

internal class MultiFieldInputResultApplier(
    private val attrs: ArrayList<Int>,
    private val fragment: DocumentContentRecognitionFragment,
    private val item: ProductTreeItem,
    private val bundle: Bundle
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (attr in attrs) {
            // Each attribute's result is read from the key "RESULT_ATTR" followed by the attribute
            // id.
            val value = bundle.getBundle("RESULT_ATTR$attr")
            fragment._data.setValue(item, attr, value)
        }
        // Clears the loading flag for the item; a null position becomes -1 for refreshItem.
        val itemPosition = fragment.adapter?.setLoading(item.id(), false)
        fragment.adapter?.refreshItem(fragment.activity, itemPosition ?: -1)

        // While the dialog is still open, the reload is skipped, so the list is not rebuilt under
        // it.
        if (MultipleFieldsInputDialogFragment.isShowing()) return

        fragment.reloadProductsDelayed(callback = { fragment.reloadOrUpdateProductsList() })
    }
}
