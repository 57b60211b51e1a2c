/*
 * Read-only view of a filtered product tree: the matching tree nodes and the product items they
 * hold.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.List;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public interface IProductsList {
	List<ProductTreeNode> getNodes();
	List<ProductTreeItem> getProducts();
}
