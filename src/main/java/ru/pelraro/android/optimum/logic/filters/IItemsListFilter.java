package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

/**
 * Filter values read by item lists; implementations keep each sub-filter at a fixed index.
 */
public interface IItemsListFilter {

	public int getAttribute();
	public int getAttributeValue();
	public TreePath<ProductTreeNode> getPath();
	public int getCurrentStoreId();
	public boolean amountFiltration();
	public boolean mmlFiltration();
	/**
	 * Returns amount by price list filter value
	 * @return -1 if filter is empty
	 */
	public int getAmountOrMayByPriceListFilterValue();
	public ItemsFilter getItemsFilter();
}
