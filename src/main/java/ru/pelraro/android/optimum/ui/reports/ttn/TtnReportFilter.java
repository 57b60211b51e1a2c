/*
 * Combines a catalog tree filter and a price-list filter to list the products carried in the van.
 * The constructor adds the ItemsFilter first and the price-list filter second, and TREE_FILTER and
 * PRICE_LIST_FILTER index into that order. createProductList walks the catalog from the selected
 * path through a product test that keeps only van products with a non-zero amount.
 * updateItemFilter then points the tree filter at the tree built from those products, keeping the
 * current node when it is still present.
 */
package ru.pelraro.android.optimum.ui.reports.ttn;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.tree.LevelIterator;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.ui.data.CatalogDataController;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;

public class TtnReportFilter extends CompositeFilter implements CatalogDataController.ICatalogBuilder {

	private static final int TREE_FILTER = 0;
	private static final int PRICE_LIST_FILTER = 1;
	
	private ProductsTree _productTree;

	private Van _van;
	
	public TreePath<ProductTreeNode> getPath() {
		return getItemsFilter().getValue();
	}

	public int getPriceListFilterValue() {
		// Returns -1 when the price-list filter has no values; otherwise returns the id of the
		// selected value.
		return getByPriceListFilter().isEmpty() ? -1 : getByPriceListFilter().getValue().id();
	}

	public ItemsFilter getItemsFilter() {
		return (ItemsFilter) getFilterAt(TREE_FILTER);
	}

	private EnumerableFilter getByPriceListFilter() {
		return (EnumerableFilter) getFilterAt(PRICE_LIST_FILTER);
	}

	private static class TtnReportEnumerableFilter extends EnumerableFilter {

		public TtnReportEnumerableFilter(String name,
				List<? extends IValue> values) {
			super(name, values);
		}

		@Override
		public boolean isDefault() {
			return false;
		}

	}

	public TtnReportFilter(Parameters parameters) {
		_productTree = parameters.itemsFilterParameters.catalog;

		addFilter(new ItemsFilter(parameters.itemsFilterParameters));
		addFilter(new TtnReportEnumerableFilter(parameters.commonCaption,
				parameters.priceValues));
		
		_van = parameters.van;
	}

	public static class Parameters {
		public ItemsFilter.Parameters itemsFilterParameters;
		public String commonCaption;
		public List<? extends IValue> priceValues;
		public Van van;
	}

	@Override
	public IProductsList createProductList() {
		return new ProductList(null, _productTree.getRootElement(), getPath(),
				getProductFilter(), null);
	}
	
	@Override
	public void updateItemFilter(ItemsFilter filter, IProductsList productList) {
		List<ISearchableItem> items = new ArrayList<ISearchableItem>(productList.getNodes());
		
		ArrayList<ProductTreeNode> productsList = new ArrayList<ProductTreeNode>();
		for (ISearchableItem item : items) {
			productsList.add((ProductTreeNode)item);
		}
		ProductsTree activeTree = ProductList.getActiveTree(productsList);
		
		if (activeTree.getRootElement() == null) {
			// When the product list yields no tree, a clone of the full catalog root is used, so
			// the tree filter still has a root.
			activeTree.setRootElement(_productTree.getRootElement().clone());
			
		}
		
		// find the node matching the current path end in the active tree
		ProductTreeNode currentNode = null;
		ProductTreeNode currentInCache = getPath().end();
		
		LevelIterator<ProductTreeNode> i = new LevelIterator<ProductTreeNode>(activeTree
				.getRootElement());
		// Walks the active tree level by level and stops at the first node whose guid equals that
		// of the current path's end. If none matches, the root becomes the current node.
		while (i.hasNext()) {
			ProductTreeNode pn = i.next();
			if (pn.guid() == currentInCache.guid()) {
				currentNode = pn;
				break;
			}
		}
		
		if (currentNode == null) 
			currentNode = activeTree.getRootElement();
		
		filter.setNodeCurrent(currentNode);
		filter.setNodeRoot(activeTree.getRootElement());
		
	}

	private IProductFilter getProductFilter() {
		
		return new IProductFilter() {

			@Override
			public boolean match(ProductTreeNode node) {
				
				ProductTreeItem data = node.getData();
				
				// products present in the van with a non-zero amount
				if (data.dictId() == 1) {
					int id = data.id();
					if (_van.contains(id)) {
						// Only items whose dictId is 1 get here. Amounts of either sign pass, so
						// only products absent from the van or with an amount of exactly 0 are
						// dropped.
						if (_van.amount(id) != 0) {
							return true;
						}
					}
				}

				return false;
			}
		};
	}

}
