/*
 * Accepts a product tree node when the items collection, for the target attribute and the node's
 * object id, holds at least one value whose id is in the selected list.
 */
package ru.pelraro.android.optimum.logic.productfilter

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode

class DocItemsAttributesFilter(private val targetAttrId: Int,
                               private val selectedAttrValuesIds: List<Int>,
                               private val items: MerchendisingItemsCollection
 ) : IProductFilter {
    override fun match(node: ProductTreeNode?): Boolean {
        // A null node, null data or null object id yields null here and the node is rejected; an
        // empty selected list rejects every node.
        val nodeId: ObjId? = node?.data?.objectId()
        if (nodeId == null) return false

        val itemAttrs = items.getValues(targetAttrId, nodeId)
        return itemAttrs.any { attr -> selectedAttrValuesIds.contains(attr.id()) }
    }
}
