/*
 * Pairs a color with an Expression. The check call evaluates that expression against one product,
 * packing the document, the product's object id, the attributes and the column into ParamsData.
 */
package ru.pelraro.android.optimum.logic.merch

import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.document.AttributeColumn
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode

class ColorRule(
	val color: Int,
	private val expression: Expression
) {

	fun check(
        product: ProductTreeNode,
        document: ComplexDocument<*>,
        column: AttributeColumn,
        attributes: EntityAttributesCollection?
    ): Boolean {
		return expression.check(
			ParamsData(document, product.data.objectId(), attributes, column)
		)
	}

	/**
	 * Delegates to the expression, returning the attribute ids it reports using.
	 */
	fun pullOutUsedAttributes(): Set<Int> = expression.pullOutUsedAttributes()
}
