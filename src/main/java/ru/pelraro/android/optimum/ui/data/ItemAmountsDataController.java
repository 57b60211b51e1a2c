/*
 * Shows the product catalog with stock amounts. It builds a stock or van list filter depending on
 * showWareAmount. Products are then narrowed by attribute, by non-zero amount, by the mml checker
 * and by the assortment. Each row shows the warehouse and/or van amount converted to the current
 * unit level. The left tab replaces this state with the prices controller, and the right tab does
 * nothing. printRestReport gathers van amounts and level 2 and 3 unit rates for the listed items.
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
import ru.pelraro.android.optimum.ui.ItemAmountsActivity;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.reports.rest.ItemAmountsReportPrintable;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ItemAmountsDataController extends ItemsDataController {	
	protected Class<? extends Activity> activityClass() {
		return ItemAmountsActivity.class;
	}
	
	protected String getFilterOptionName() {
		// The option name differs between the warehouse and van modes, so each mode's filter
		// settings are kept under their own name.
		return showWareAmount() ? "ItemsStockFilter" : "VanItemsStockFilter";
	}
	
	public boolean isUnitsDialogUsed() {
		return true;
	};

	public boolean gotoRightTab() {return false;} 
	
	public boolean gotoLeftTab() {
		// Replaces this state with the prices view, with empty data; returning false reports no
		// in-place tab change.
		replaceState(ItemPricesDataController.class, new DataContainer());

		return false;
	}

	protected TreePath<ProductTreeNode> getPath() {
		// createFilter always builds one of the two IItemsListFilter types, so the cast holds once
		// it has run.
		IItemsListFilter filter = (IItemsListFilter) _filter;
		return filter.getPath();
	}

	protected Warehouse getStore() {
		IItemsListFilter filter = (IItemsListFilter) _filter;
		return Products.getWarehouse(filter.getCurrentStoreId());
	}
	
	/**
	 * Amounts are listed without prices, so no price list is used.
	 */
	protected PriceList getPriceList() {return null;}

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
		
		params.commonCaption = getString(R.string.amount_filter_caption);
		params.amountValues = getResources().getStringArray(R.array.filter_amount);
		
		// The van list filter is used whenever warehouse amounts are hidden.
		_filter = showWareAmount() ? new StockItemsListFilter(params) : new VanItemsListFilter(params);
	}
	
	protected IProductFilter getProductFilter() {
		
		IItemsListFilter filter = (IItemsListFilter) _filter;
		final int attrId = filter.getAttribute();
		int attrValueId = filter.getAttributeValue();

		final CompositeProductFilter f = new CompositeProductFilter();
		// -1 means no attribute is chosen, so no attribute condition is added.
		if (attrId != -1) {
			f.add(ProductFilters.attributesFilter(attrId, attrValueId, null));
		}
		
		final boolean checkVan = showVanAmount();
		final boolean checkWare = showWareAmount();
						
		// Amount filter value 1 keeps a product if the store matches it while warehouse amounts
		// are shown, or the van matches it while van amounts are shown; other values add no amount
		// condition.
		if (filter.getAmountOrMayByPriceListFilterValue() == 1) {
			f.add(new IProductFilter() {
				public boolean match(ProductTreeNode item) {
					return (checkWare && _store.match(item)) ||
							(checkVan && _van.match(item));
				}
			});
		}
		
		// The mml condition applies only when a checker exists and the filter has mml filtering
		// on.
		if (_mmlChecker != null && filter.mmlFiltration()) {
			f.add(_mmlChecker);
		}
		
		// The assortment condition is always added, last.
		f.add(_assortment);
		
		return f;
	}	
	
	protected String getProductInfo(ProductTreeItem product) {
		StringBuilder sb = new StringBuilder();
		
		Double d = getProductAmount(product.id());
		Unit currentUnit = null;
		ProductUnits units  = PersistentFacade.getInstance().get(ProductUnits.class, product.id());
		if (units != null)
			currentUnit = units.getSafeUnitByLevel(_currentItemUnitLevel);
		double vanAmount = 0, amount = 0;
		String amountSign = "";
		
		// Both amounts are divided by the unit rate: with rate 12 and a van amount of 24, 2 is
		// shown. With no units or unit, both stay 0 and no sign is added.
		if (currentUnit != null){
			vanAmount = _van.amount(product.id()) /currentUnit.rate();
			amount = d / currentUnit.rate();
			amountSign = currentUnit.signature();
		}
		// Warehouse amount, then "/" when both are shown, then the van amount, then a space and
		// the unit sign.
		if (showWareAmount()) {
			sb.append(ToString.amount(amount));
		}		
		if (showWareAmount() && showVanAmount()) {
			sb.append("/");
		}		
		if (showVanAmount()) {
			sb.append(ToString.amount(vanAmount));
		}
		sb.append(" ");
		sb.append(amountSign);
		return sb.toString();
	}

	public void printRestReport() {
		ArrayList<ItemAmountsReportPrintable.ItemAmountsReportItem> 
			items = new ArrayList<ItemAmountsReportPrintable.ItemAmountsReportItem>();
		for (int i = 0; i < getItemCount(); i++) {
			// Item ids are GUID keys into _productsByGUID.
			int guid = getItemId(i);
			ProductTreeItem
				pti = _productsByGUID.get(guid);
			ItemAmountsReportPrintable.ItemAmountsReportItem reportItem = new ItemAmountsReportPrintable.ItemAmountsReportItem();
			// The van amount goes in unconverted, not divided by a unit rate as in getProductInfo.
			reportItem.vanAmount  = _van.amount(pti.id());									
			reportItem.itemName = pti.name();
			// Rates stay 0 when the product has no units or lacks that level.
			reportItem.rate2 = 0;
			reportItem.rate3 = 0;
			
			ProductUnits units  = PersistentFacade.getInstance().get(ProductUnits.class, pti.id());
			if (units != null) {
			 Unit unit2 = units.getUnitByLevel(2);
			 reportItem.rate2 = unit2 != null ? unit2.rate() : 0;
			 Unit unit3 = units.getUnitByLevel(3);
			 reportItem.rate3 = unit3 != null ? unit3.rate() : 0;
			}
			items.add(reportItem);
		}
			
		IPrintableReport printable = new ItemAmountsReportPrintable(items);
		Reports.printReport(printable, getActivity());
	}

}
