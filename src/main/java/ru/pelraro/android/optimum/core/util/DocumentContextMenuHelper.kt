/*
 * Decides which document item context menu actions are shown, based on an attribute value list
 * read from the document type or, if that is empty, from the current agent. create builds an
 * immutable helper holding the allowed menu ids and a filtering flag, and isVisible is then asked
 * for each menu item. When neither source has a list, filtering is off and every item is visible.
 */
package ru.pelraro.android.optimum.core.util

import android.view.MenuItem
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.docs.Document

class DocumentContextMenuHelper private constructor(
        private val visibleItems: Set<Int> = emptySet(),
        private val isEnabled: Boolean = false
) {
    fun isVisible(menuItem: MenuItem): Boolean {
        // With filtering off, every item passes; with it on, only ids mapped from the configured
        // values pass, so an item with no mapping is hidden.
        return !isEnabled || visibleItems.contains(menuItem.itemId)
    }

    companion object {
        // Attribute value ids of context menu items mapped to their menu actions
        private val itemsMap = mapOf(
                16000156 to R.id.action_view_document_item_info,
                16000157 to R.id.action_find_document_item_in_catalog,
                16000158 to R.id.action_change_units,
                16000159 to R.id.action_edit_document_item_discount,
                16000160 to R.id.action_edit_document_item_pricelist,
                16000161 to R.id.action_view_item_presentation,
                16000162 to R.id.action_view_item_vertical,
                16000163 to R.id.action_create_event,
                16000164 to R.id.action_show_on_realogram
        )

        @JvmStatic
        fun create(document: Document?): DocumentContextMenuHelper {
            // A null document yields a disabled helper, which shows every item.
            document ?: return DocumentContextMenuHelper()

            // The document type's attributes take precedence over the agent's
            val styleProvider = sequenceOf(document.type().attributes(), Persons.getAgent().attributes())
                    .map { it.valuesOf(16000344) }
                    .firstOrNull { !it.isNullOrEmpty() }
                    ?: return DocumentContextMenuHelper(
                            emptySet(),
                            false
                    )

            val visibleItems = styleProvider.mapNotNull { itemsMap[it.id()] }
                    .toSet()

            return DocumentContextMenuHelper(visibleItems, true)
        }
    }
}
