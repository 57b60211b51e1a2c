/*
 * Builds one van-remainder row per product from three order-amount queries for the current agent,
 * the van's current stock and an optional price list. loadData first fills the sold, loaded and
 * to-load maps through loadOrderAmounts. It then derives each product's previous remainder and
 * cost and adds to the totals. A null price list is allowed and prices everything at 0. Only a
 * null product list skips loading. The _short flag picks the report type id, and
 * VanRemainderReportPrintable reads it to choose the short layout.
 */
package ru.pelraro.android.optimum.core.reports.vanremainder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VanRemainderData implements IReportData {
	
	private boolean _short;
	
	private PriceList _priceList;
	private ArrayList<VanRemainderItem> _items;
	private double _summVanCost;
	private double _summVanAmount;
	private List<ProductTreeItem> _productList; 
	
	private Van _van = PersistentFacade.getInstance().get(Van.class, -1);
	/**
	 * Each map holds product id to amount, taken from columns 0 and 1 of its query.
	 * loadOrderAmounts recreates the maps before the product loop reads them.
	 */
	private TreeMap<Integer, Double> _loadedAmounts;
	private TreeMap<Integer, Double> _soldAmounts;
	private TreeMap<Integer, Double> _toloadAmounts; 
	
	public VanRemainderData(boolean isShort, PriceList priceList, List<ProductTreeItem> productList) {
		
		_short = isShort;
		
		_priceList = priceList;
		_productList = productList;
							
		_items = new ArrayList<VanRemainderItem>();
		
		if (_productList != null)
			loadData();
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public VanRemainderItem getItem(int index) {
		return _items.get(index);
	}
	
	public int getReportTypeID() {
		return _short ? Attributes.Value.REPORT_OST_VAN_SHORT : Attributes.Value.REPORT_OST_VAN;
	}
	
	public boolean isShortForm() {
		return _short;
	}
	
	public double getSummVanAmount() {
		return _summVanAmount;
	}
	
	public double getSummVanCost() {
		return _summVanCost;
	}
	
	private void loadData() {
		
		loadOrderAmounts();		
		
		_summVanAmount = 0;
		_summVanCost = 0;
		
		ProductUnits pu;
		
		ProductUnitsLoader loader = new ProductUnitsLoader();
				
		for (ProductTreeItem product : _productList) {			
			
			Double dSold = _soldAmounts.get(product.id());
			Double dLoaded = _loadedAmounts.get(product.id());
			Double dToLoad = _toloadAmounts.get(product.id());	
			
			// A product with no matching order rows counts as 0 sold, 0 loaded and 0 to load.
			dSold = (dSold != null) ? dSold : 0;
			dLoaded = (dLoaded != null) ? dLoaded : 0;
			dToLoad = (dToLoad != null) ? dToLoad : 0;
			
			// Example: sold 3, loaded 10 and 9 now on the van give a previous remainder of 3 + 9 -
			// 10 = 2.
			double dVanAmount = _van.amount(product.id()); 
			// Вчерашний остаток = сегодняшние продажи + текущий остаток в ТС - загруженное
			double dActPrevRemainder = dSold + dVanAmount - dLoaded;
			// With no price list the price is 0, so item.cost and _summVanCost stay 0.
			double dPrice = (_priceList == null) ? 0.0 : _priceList.getProductPrice(product.id());
			
			
			pu = loader.getProductUnits(product.id());
			// Prepacking is 0 when the product has no units, 1 when it has units but no level-2
			// unit, and otherwise the level-2 unit's rate.
			double dPrepacking = 0;
			if (pu != null) {
				Unit unit = pu.getUnitByLevel(2);
				dPrepacking = (unit != null) ? unit.rate() : 1; 
			}
			
			VanRemainderItem item = new VanRemainderItem();
			
			item.name = product.visibleName();
			item.code = product.exId();
			// remainder_yesterday and begin_amount get the same value, and goods_stock repeats
			// current_amount.
			item.remainder_yesterday = dActPrevRemainder;
			item.begin_amount = dActPrevRemainder;
			item.van_add = dLoaded;
			item.sales = dSold;
			item.current_amount = dVanAmount;
			item.cost = dPrice * dVanAmount;
			item.goods_stock = dVanAmount;
			item.prepacking = dPrepacking;
			item.van_add2 = dToLoad;
			
			_summVanAmount += dVanAmount;
			_summVanCost += item.cost;
			
			_items.add(item);
		}
	}
	
	private void loadOrderAmounts() {
	
		// All three queries are limited to this agent id.
		int agentId = Persons.getAgentId();
	
		_loadedAmounts = new TreeMap<Integer, Double>();
		_soldAmounts = new TreeMap<Integer, Double>();
		_toloadAmounts = new TreeMap<Integer, Double>();
		
		QueryMapper oper;
		
		// Each query gets three type codes plus the agent id, and the codes are passed as they
		// stand to getRemainderReportOrderAmounts. The to-load query passes the same code three
		// times.
		oper = new OrderAmountQueryMapper(_loadedAmounts, 
				80, 71, 74, agentId);
		
		PersistentFacade.getInstance().execQuery(oper);
		
		oper = new OrderAmountQueryMapper(_soldAmounts, 
				1, 2, 223, agentId);
		
		PersistentFacade.getInstance().execQuery(oper);
		
		oper = new OrderAmountQueryMapper(_toloadAmounts, 
				81, 81, 81, agentId);
		
		PersistentFacade.getInstance().execQuery(oper);
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
	
	/**
	 * Builds its DbOperation once, in the constructor. Each record stores column 0 as the product
	 * id and column 1 as the amount in the shared map. A repeated id overwrites the earlier value.
	 * handleRecord returns true for every record.
	 */
	private static class OrderAmountQueryMapper extends QueryMapper {
		
		private DbOperation _dbo;
		private TreeMap<Integer, Double> _map;
		
		public OrderAmountQueryMapper(TreeMap<Integer, Double> map, int type1, int type2, int type3, int agentId) {
			super();
			_dbo = DbOperations.getRemainderReportOrderAmounts(type1, type2, type3, agentId);
			_map = map;
		}
		
		@Override
		protected DbOperation getQuery() {			
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			_map.put(c.getInt(0), c.getDouble(1));
			return true;
		}
	}
}
