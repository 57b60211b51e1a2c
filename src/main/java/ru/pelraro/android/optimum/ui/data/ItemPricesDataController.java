/*
 * Catalog screen variant that shows each product with its price from the selected price list. It
 * adds to ItemsDataController the filter construction, the product filter, the per-row price text
 * and a printable price report. showWareAmount() decides both the filter class (stock or van) and
 * the matching filter option name. The right tab swaps this state for ItemAmountsDataController,
 * and the left tab does nothing.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.filters.AbstractItemsListFilter;
import ru.pelraro.android.optimum.logic.filters.AttributesFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IItemsListFilter;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.StockItemsListFilter;
import ru.pelraro.android.optimum.logic.filters.VanItemsListFilter;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.ItemPricesActivity;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.reports.pricelist.ItemPriceReportPrintable;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ItemPricesDataController extends ItemsDataController {

	@Override
	protected Class<? extends Activity> activityClass(){
	    return ItemPricesActivity.class;
	}
	
	@Override
	protected String getFilterOptionName() {
		// Uses the same showWareAmount() test as createFilter, so the option name always matches
		// the filter class in use.
		return showWareAmount() ? "ItemsPricesFilter" : "VanItemsPricesFilter";
	}
	
	@Override
	public boolean isUnitsDialogUsed(){
		return false;
	}
		
	@Override
	public boolean gotoRightTab() {
        DataContainer data = new DataContainer();
		// Replaces this state instead of stacking a new one on top of it.
		replaceState(ItemAmountsDataController.class, data);
		return false;
	}
	
	@Override
	public boolean gotoLeftTab() {
		return false;
	}

	protected TreePath<ProductTreeNode> getPath(){
		return _filter.getPath();
	}
	
	protected PriceList getPriceList() {
	    return Products.getPriceList(_filter.getAmountOrMayByPriceListFilterValue());
	}
	
	protected Warehouse getStore(){
	    return Products.getWarehouse(_filter.getCurrentStoreId());
	}
	
	@Override
	protected void createFilter() {
        ItemsFilter.Parameters ifp = new ItemsFilter.Parameters();
        ifp.filterName = getString(R.string.catalog_filter_caption);
        ifp.rootElementName = getString(R.string.catalog_root_caption);
        ifp.catalog = _productTree;
        ifp.documentTypeFilter = ProductFilters.documentTypeFilter(null);

        AttributesFilter.Parameters afp = new AttributesFilter.Parameters();
        afp.attributeFilterCaption = getString(R.string.attribute);
        afp.attributeValueFilterCaption = getString(R.string.value);
        afp.defaultValueCaption = getString(R.string.not_set);
        afp.attributes = Products.getAttributesForFilter(null);

        AbstractItemsListFilter.Parameters params = new AbstractItemsListFilter.Parameters();
        params.itemsFilterParameters = ifp;
        params.attrFilterParams = afp;
        params.mmlValues = getResources().getStringArray(R.array.boolean_filter_values);
        params.mmlCaption = getString(R.string.mml);
        params.storeCaption = getString(R.string.store_filter_caption);
        params.storeValues = Products.getStores(getString(R.string.common_store));
        params.commonCaption = getString(R.string.pricelist_filter_caption);
        params.priceValues = Products.getPriceLists();

        // With no price lists, a single "not set" value with id -1 is used, so the price-list
        // filter still has one choice to show.
        if (params.priceValues == null || params.priceValues.size() == 0) {
        	
        	ArrayList<EnumerableFilter.Value> v = new ArrayList<EnumerableFilter.Value>();
        	v.add(new EnumerableFilter.Value(-1, getString(R.string.not_set)));
        	params.priceValues = v;
        }
        
        _filter = showWareAmount() ?  new StockItemsListFilter(params) : 
        	new VanItemsListFilter(params); 
	}
	
	/**
	 * Combines the active restrictions. The attribute filter applies only when an attribute is
	 * chosen (not -1). The price list applies only when one is current, and the MML check only
	 * when a checker exists and MML filtering is on. The assortment filter is always added.
	 */
	protected IProductFilter getProductFilter(){
	    int attrId = _filter.getAttribute();
	    int attrValueId = _filter.getAttributeValue();
		CompositeProductFilter f = new CompositeProductFilter();
        if (attrId != -1)
        	f.add(ProductFilters.attributesFilter(attrId, attrValueId, null));
        if(_currentPriceList != null)
        	f.add(_currentPriceList);
		if(_mmlChecker != null && _filter.mmlFiltration())
			f.add(_mmlChecker);
		f.add(_assortment);
        return f;
	}
	
	/**
	 * Returns an empty string when no price list is current. Otherwise it returns the formatted
	 * price followed by a space and the currency string.
	 */
	protected String getProductInfo(ProductTreeItem product){
		StringBuilder sb = new StringBuilder();
		boolean itemWithoutPrice = _currentPriceList == null;
		double d = _currentPriceList != null? 
				_currentPriceList.getProductPrice(product.id()):
				0;		
	
		if(!itemWithoutPrice){
			sb.append(ToString.money(d));
			sb.append(" ");
			sb.append(getString(R.string.currency));
		}	
		
		return sb.toString();
	}
	
	public void printPriceReport() {

		String plName = null;
		if (_currentPriceList != null)
			plName = _currentPriceList.name();

		ArrayList<ItemPriceReportPrintable.ItemPriceReportItem> items = new ArrayList<ItemPriceReportPrintable.ItemPriceReportItem>();
		// Walks the rows currently listed, by position, and maps each row id back to its tree
		// item. Rows with no matching item are skipped.
		for (int i = 0; i < getItemCount(); i++) {

			int guid = getItemId(i);
			ProductTreeItem pti =  _productsByGUID.get(guid);
			if (pti == null)
				continue;
			
			ItemPriceReportPrintable.ItemPriceReportItem reportItem = new ItemPriceReportPrintable.ItemPriceReportItem();
			reportItem.itemName = pti.fullName();
			// The price stays 0 when no price list is selected.
			reportItem.itemPrice = 0;
			if (_currentPriceList != null)
				reportItem.itemPrice = _currentPriceList.getProductPrice(pti.id());

			ProductUnits units =
					PersistentFacade.getInstance().get(ProductUnits.class, pti.id());
			Unit unit = null;
			// The unit sign comes from the level-1 unit. When the product has no units,
			// itemUnitSign is not set here.
			if (units != null) {
				unit = units.getUnitByLevel(1);
				reportItem.itemUnitSign = unit != null ? unit.signature() : "";
			}

			items.add(reportItem);
		}

		IPrintableReport printable = new ItemPriceReportPrintable(items,
				 plName);
		Reports.printReport(printable, getActivity());
	}	
}
