/*
 * Maps a product tree item to its index in the recognition adapter's current list, as a function
 * object usable wherever a (ProductTreeItem) -> Int is expected.
 */
package ru.pelraro.android.optimum.core.fragments

import ru.pelraro.android.optimum.core.listitems.DocumentContentRecognitionRecyclerAdapter
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

internal class AdapterPositionLookup(private val adapter: DocumentContentRecognitionRecyclerAdapter) :
    (ProductTreeItem) -> Int {

    /**
     * Returns -1 when the item is not in the adapter's current list.
     */
    override fun invoke(item: ProductTreeItem) = adapter.getList().indexOf(item)
}
