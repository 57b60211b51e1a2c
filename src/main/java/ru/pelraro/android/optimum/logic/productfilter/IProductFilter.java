/*
 * Predicate type for product-tree nodes; Empty is one shared instance whose match returns false
 * for every node, so it accepts nothing.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public interface IProductFilter extends IPredicate<ProductTreeNode> {
	
	IProductFilter Empty = new IProductFilter() {
		@Override
		public boolean match(ProductTreeNode value) {
			return false;
		}		
	};
}
