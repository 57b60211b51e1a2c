package ru.pelraro.android.optimum.ui.reports.ttn;

import java.util.ArrayList;
import java.util.TreeMap;

import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Builds TTN rows for products in the van, valued by the chosen price list.
 */
public class TtnReportData implements IReportData {

	
	private PriceList _priceList;
	private IProductsList _productList;
	private Van _van;
	
	private ArrayList<TtnReportItem> _items = new ArrayList<TtnReportItem>();
	
	private double _sumVanAmount;
	private double _sumVanCost;
	
	public TtnReportData(PriceList priceList, IProductsList productList, Van van) {
		_van = van;
		_priceList = priceList;
		_productList = productList;
		
		// With no price list, items stay empty.
		if (_priceList != null) {
			loadData();
		}
		
		
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public TtnReportItem getItem(int itemIndex) {
		return _items.get(itemIndex);
	}
	
	public int getReportTypeID() {
		return Attributes.Value.REPORT_TTN;
	}
	
	public double getSummVanAmount() {
		return _sumVanAmount;
	}
	
	public double getSummVanCost() {
		return _sumVanCost;
	}

	private void loadData() {

		_sumVanAmount = 0;
		_sumVanCost = 0;
		
		ProductUnitsLoader unitsLoader = new ProductUnitsLoader();
		
		TreeMap<String, TtnReportItem> items = new TreeMap<String, TtnReportItem>();
		
		for (ProductTreeItem pti : _productList.getProducts()) {
			
			TtnReportItem item = new TtnReportItem();
			
			// base unit name
			ProductUnits units = unitsLoader.getProductUnits(pti.id());
			String unit = "";
			
			if (units != null) {
				// Uses the unit at level 1 as the displayed unit; empty when the product has no
				// units.
				Unit baseUnit = units.getUnitByLevel(1);
				unit = baseUnit != null ? baseUnit.name() : "";
			}
			
			double itemAmount = _van.amount(pti.id());
			double price = _priceList.getProductPrice(pti.id());
			
			item.name = pti.name();
			item.amount = itemAmount;
			item.unit = unit;
			item.cost = _priceList.getProductPrice(pti.id());
			// Row sum is van amount times price, e.g. 3 units at 12.5 give 37.5.
			item.sum = item.amount * price; 
			item.id = pti.id();
			
			// Totals include every product, including ones sharing a name with another.
			_sumVanAmount += itemAmount;
			_sumVanCost += itemAmount * price;
			
			// Keyed by name and id so rows come out alphabetically; products with the same name
			// each keep their own row.
			items.put(item.name + '\u0000' + item.id, item); 
		}

		_items = new ArrayList<TtnReportItem>(items.values());
		
	}

	public IProductsList getProductListReport() {
		return _productList;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

}
