/*
 * Filter that keeps a product tree node only when the node is not hidden for the configured
 * document type id.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class IsHideFilter implements IProductFilter {
	
	private final int docTypeId;

	public IsHideFilter(int docTypeId) {
		this.docTypeId = docTypeId;
	}

	@Override
	public boolean match(ProductTreeNode node) {
		return !node.isHide(docTypeId);
	}

}
