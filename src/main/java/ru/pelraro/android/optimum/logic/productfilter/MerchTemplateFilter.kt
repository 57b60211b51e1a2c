/*
 * Accepts a node when the attribute template's check passes for the product's attributes, looked
 * up by node id, and the document's client; a missing product passes null.
 */
package ru.pelraro.android.optimum.logic.productfilter

import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.MerchAttrTemplate
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode

class MerchTemplateFilter(private val attrTemplate: MerchAttrTemplate,
                          private val doc: Document,
                          private val productsAttributes: HashMap<Int, EntityAttributesCollection>
 ) : IProductFilter {
    override fun match(node: ProductTreeNode): Boolean {
        return attrTemplate.check(productsAttributes[node.data.id()], doc.client)
    }

}
