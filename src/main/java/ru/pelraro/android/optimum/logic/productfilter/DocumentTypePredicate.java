/*
 * Passes a product when its node is owned by the given document type id, and otherwise falls back
 * to the parent predicate's check.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Фильтр по принадлежности товара типу текущего документа.
 *
 */
class DocumentTypePredicate extends IsDocumentItemPredicate {

	public DocumentTypePredicate(int typeId) {
		super(typeId);
	}

	@Override
    public boolean match(ProductTreeNode node) {
		if(node.isOwnedBy(_documentTypeId))
			return true;
		
		return super.match(node);
	}
}
