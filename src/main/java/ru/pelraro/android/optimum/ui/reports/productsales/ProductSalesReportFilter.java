/*
 * Composite filter for the product sales report. It holds a start-date filter, an end-date filter,
 * an item tree filter over the product hierarchy and, optionally, a report-type filter, added in
 * that order so the fixed position constants find them. It also serves as a catalog builder:
 * createProductList builds a product list from the tree root and the path chosen in the item
 * filter. getProductSet packs each listed product into the long key that ProductSalesReportData
 * matches against.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.ui.data.CatalogDataController;

public class ProductSalesReportFilter extends CompositeFilter implements CatalogDataController.ICatalogBuilder
{
    private ProductsTree _productTree;
    /**
     * These positions must follow the addFilter order in the constructor, or the casts in the
     * getters fail.
     */
    private final static int REPORT_START_DATE_FILTER = 0;
    private final static int REPORT_END_DATE_FILTER = 1;
	private final static int TREE_FILTER = 2;
	private final static int TYPE_FILTER = 3;

    public static class Parameters
    {
    	public ItemsFilter.Parameters itemsFilterParameters;
		public String reportStartDateCaption;
		public String reportEndDateCaption;
		public List<? extends IValue> values;
	}
    
    public enum ReportTypes
    {
    	Regular,
    	Extended;
    	
    	/**
    	 * Maps an id to a constant by ordinal, so 0 is Regular and 1 is Extended; an id that is
    	 * too large is logged before the array access, which then throws.
    	 */
    	public static ReportTypes valueOf(int id)
    	{
    		ReportTypes[] types = values();
    		if (id >= types.length)
    		{
    			Logger.error("ReportTypes", String.format("Invalid ReportType %d", id));
    		}
    		return types[id];
    	}
    }
    
    public ProductSalesReportFilter(Parameters p)
    {
        // The hierarchy is loaded once and shared with the item filter by writing it into the
        // caller's parameters object.
        _productTree = Products.getProductHierarchy();
        p.itemsFilterParameters.catalog = _productTree;
        
	    addFilter(new DateFilter(p.reportStartDateCaption));
	    addFilter(new DateFilter(p.reportEndDateCaption));
	    addFilter(new ItemsFilter(p.itemsFilterParameters));
	    // Without values there is no type filter, which is why getType checks the filter count.
	    if (p.values != null)
	    {
	    	addFilter(new EnumerableFilter(R.string.ReportSales_Type, p.values));
	    }
    }


    public Date getReportStartDate() {
		return ((DateFilter) getFilterAt(REPORT_START_DATE_FILTER)).getValue();
	}
	
	public Date getReportEndDate() {
		return ((DateFilter) getFilterAt(REPORT_END_DATE_FILTER)).getValue();
	}
	
	private TreePath<ProductTreeNode> getPath()
    {
    	return	((ItemsFilter) getFilterAt(TREE_FILTER)).getValue();  
    }
	
	public TreeSet<Long> getProductSet()
    {
		IProductsList list = createProductList();
		
		TreeSet<Long> productSet = new TreeSet<Long>();

		for (ProductTreeItem pti : list.getProducts())
    	{
			// The key combines the tree item's dictionary id and product id into one long.
			productSet.add(Convert.packIntPairToLong(pti.dictId(), pti.id()));
    	}

    	return productSet;
    }
    
	@Override
    public IProductsList createProductList()
	{
		// The list starts at the tree root and is narrowed by the path currently selected in the
		// item filter.
		return new ProductList(null, _productTree.getRootElement(), getPath(), new CompositeProductFilter(), null);
	}

	@Override
	public void updateItemFilter(ItemsFilter filter, IProductsList list)
	{
		CatalogDataController.updateFilter(filter, list, _productTree, null, 0);
	}

	/**
	 * Returns type filter or null in case there is no type filter at all
	 */
	public EnumerableFilter getType()
	{
		EnumerableFilter filter = null;
		if (getFilterCount() > TYPE_FILTER)
		{
			IFilter f = getFilter(TYPE_FILTER);
			if (f instanceof EnumerableFilter)
			{
				filter = (EnumerableFilter)f;
			}
			else
			{
				// Reached when some other filter occupies position 3; the method then returns
				// null, as it does when there is no type filter.
				Log.w("ProductSalesReportFilter", 
					"Type filter could not be loaded due to filter of another type on it's position");
			}
		}
		return filter;
	}
}
