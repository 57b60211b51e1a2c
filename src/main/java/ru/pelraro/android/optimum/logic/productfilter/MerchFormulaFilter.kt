/*
 * Accepts a node when the formula checks true against the document, the node's object id and that
 * product's attributes, looked up by the node's id.
 */
package ru.pelraro.android.optimum.logic.productfilter

import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.merch.Expression
import ru.pelraro.android.optimum.logic.merch.ParamsData
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode

class MerchFormulaFilter(val formula: Expression,
                         val doc: BaseMerchandising<*>,
                         private val productsAttributes: HashMap<Int, EntityAttributesCollection>)
    : IProductFilter {
    override fun match(node: ProductTreeNode): Boolean {
        // doc is cast to ComplexDocument on every call, so a document of another type throws
        // ClassCastException; a product missing from the map passes null attributes.
        return formula.check(ParamsData(doc as ComplexDocument<*>,
                node.data.objectId(),
                productsAttributes[node.data.id()]))
    }
}
