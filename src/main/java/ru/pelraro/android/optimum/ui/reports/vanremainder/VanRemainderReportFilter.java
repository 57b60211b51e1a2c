/*
 * Combines a catalog tree filter and a price-list choice into one composite filter for the van
 * stock report, and builds the product list the report reads. Its product test admits only catalog
 * products that the van holds with a non-zero amount. updateItemFilter re-points the tree filter's
 * current and root nodes onto the tree built from a list's nodes, keeping the current path where
 * it can.
 */
package ru.pelraro.android.optimum.ui.reports.vanremainder;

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

public class VanRemainderReportFilter extends CompositeFilter implements
CatalogDataController.ICatalogBuilder {
	
	/**
	 * Positions inside the composite; they hold only because the constructor adds the tree filter
	 * first and the price-list filter second.
	 */
	private static final int TREE_FILTER = 0;
	private static final int PRICE_LIST_FILTER = 1;
	
	private ProductsTree _productTree;
	
	private Van _van;
	
	/**
	 * Reports itself as never being at its default value, whatever is selected.
	 */
	private static class VanRemainderReportEnumerableFilter extends EnumerableFilter {

		public VanRemainderReportEnumerableFilter(String name,
				List<? extends IValue> value) {
			super(name, value);
		}

		@Override
		public boolean isDefault() {
			return false;
		}
		
	}
	
	public static class Parameters {
    	public ItemsFilter.Parameters itemsFilterParameters;
    	
    	public String commonCaption;
    	public List<? extends IValue> priceValues;
		public Van van;
    }

	public VanRemainderReportFilter(Parameters p) {
		super();
		
		_productTree = p.itemsFilterParameters.catalog;
		
		addFilter(new ItemsFilter(p.itemsFilterParameters));
		addFilter(new VanRemainderReportEnumerableFilter(p.commonCaption,
				p.priceValues));
		
		_van = p.van;
	}

	public TreePath<ProductTreeNode> getPath() {
		return getItemsFilter().getValue();
	}
	
	public int getPriceListFilterValue() {
        // Yields -1 when no price list is selected, otherwise the selected value's id.
        return getByPriceListFilter().isEmpty() ?
                -1 : getByPriceListFilter().getValue().id();
    }
	
	public ItemsFilter getItemsFilter() {
		return (ItemsFilter)getFilterAt(TREE_FILTER);
	}
	
	private EnumerableFilter getByPriceListFilter() {
        return (EnumerableFilter)getFilterAt(PRICE_LIST_FILTER);
    }
	
	@Override
	public IProductsList createProductList() {
		// Product list rooted at the whole catalog, opened at the current tree path and limited by
		// getProductFilter.
		return new ProductList(null, _productTree.getRootElement(), 
        		getPath(), getProductFilter(), null);
	}

	@Override
	public void updateItemFilter(ItemsFilter filter, IProductsList list) {
		// Each node from the list is cast to ProductTreeNode, so the list must hold only tree
		// nodes.
		List<ISearchableItem> searchable = new ArrayList<ISearchableItem>(list.getNodes());
		ArrayList<ProductTreeNode> trees = new ArrayList<ProductTreeNode>();
		for (ISearchableItem s : searchable){
			trees.add((ProductTreeNode) s);
		}
		ProductsTree tree = ProductList.getActiveTree(trees);
		// When the active tree is empty, a clone of the full catalog root is used so that the
		// search below has a tree to walk.
		if (tree.getRootElement() == null)
			tree.setRootElement(_productTree.getRootElement().clone());
	    
	    ProductTreeNode end = null;
        ProductTreeNode pathEnd = getPath().end();
        LevelIterator<ProductTreeNode> i = new LevelIterator<ProductTreeNode>(
        		tree.getRootElement());
        // Walks the tree level by level for the node whose guid matches the end of the current
        // path; the first match wins, and the root is the fallback.
        while (i.hasNext()) {
        	ProductTreeNode node = i.next();
            if (node.guid() == pathEnd.guid()) {		
        		end = node;
        		break;
        	}
        }
        
        if (end == null)
        	end = tree.getRootElement();
        
        filter.setNodeCurrent(end);
        filter.setNodeRoot(tree.getRootElement());
	}
	
	private IProductFilter getProductFilter() {
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode node) {
				ProductTreeItem item = node.getData();
				// dictionary id 1 marks products
				if (item.dictId() == 1) {
					int productId = item.id();
					// Negative amounts pass as well; only a zero amount or a product missing from
					// the van is excluded.
					return _van.contains(productId) && _van.amount(productId) != 0;
				}
				return false;
			}
		};
	}
}
