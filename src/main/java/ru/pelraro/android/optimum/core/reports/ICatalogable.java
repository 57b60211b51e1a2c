/*
 * Declares one setter through which an implementer receives a list of product tree items.
 */
package ru.pelraro.android.optimum.core.reports;

import java.util.List;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public interface ICatalogable {
	public void setProductTreeList(
			List<ProductTreeItem> list);
}
