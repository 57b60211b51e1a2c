/*
 * Builds one TTN report row per product by pairing the van's current stock with the price from the
 * chosen price list, and keeps running totals of amount and cost. The constructor stores both
 * inputs and fills the rows through loadData only when both are non-null. Otherwise the report has
 * no rows and both totals stay 0. The getters expose the rows and totals, and getReportData
 * returns the same list.
 */
package ru.pelraro.android.optimum.core.reports.ttn;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TtnReportData implements IReportData {

	private PriceList _priceList;
	private ArrayList<TtnReportItem> _items;
	private double _sumVanCost;
	private double _sumVanAmount;
	private List<ProductTreeItem> _productList; 
	
	/**
	 * Read from PersistentFacade during field initialisation, so each instance takes the van state
	 * at construction time; loadData reads every product's stock from it.
	 */
	private Van _van = PersistentFacade.getInstance().get(Van.class, -1);

	
	public TtnReportData(PriceList priceList, List<ProductTreeItem> productList) {
		_priceList = priceList;
		_productList = productList;
							
		_items = new ArrayList<TtnReportItem>();
		
		// With a null price list or product list, _items stays empty and the totals keep their
		// default 0.
		if (_priceList != null && _productList != null)
			loadData();
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public TtnReportItem getItem(int index) {
		return _items.get(index);
	}
	
	public double getSummVanAmount() {
		return _sumVanAmount;
	}
	
	public double getSummVanCost() {
		return _sumVanCost;
	}

	public int getReportTypeID() {
		return Attributes.Value.REPORT_TTN;
	}
	
	private void loadData() {
		_sumVanAmount = 0;
		_sumVanCost = 0;
		
		ProductUnitsLoader loader = new ProductUnitsLoader();
		
		for (ProductTreeItem product : _productList) {			

			TtnReportItem item = new TtnReportItem();
			
			// The unit name falls back to an empty string when the product has no units or no
			// level-1 unit.
			ProductUnits pu = loader.getProductUnits(product.id());
			
			String sMeasureUnit = "";
			
			if (pu != null) {
				Unit unit = pu.getUnitByLevel(1);
				if (unit != null)
					sMeasureUnit = unit.name();
			}
			
			double dVanAmount = _van.amount(product.id()); 
			double dPrice = _priceList.getProductPrice(product.id());
			
			item.name = product.visibleName();
			item.amount = dVanAmount;
			item.unit = sMeasureUnit;
			item.cost = _priceList.getProductPrice(product.id());
			// Example: price 12.5 and van amount 4 give a line sum of 50, which is also added to
			// _sumVanCost.
			item.sum = dPrice * dVanAmount;
			item.id = product.id();
			
			// The amounts of all products are added together as plain numbers, whatever their unit
			// names are.
			_sumVanAmount += dVanAmount;
			_sumVanCost += item.sum;
			
			_items.add(item);
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

}
