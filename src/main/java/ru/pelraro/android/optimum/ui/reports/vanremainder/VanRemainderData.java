/*
 * Builds the rows of the van stock report by combining three per-product quantity maps read from
 * the database with the van's current stock and the selected price list. The constructor does all
 * the work at once. It calls loadOrderAmounts to fill the maps, then builds one row per product
 * together with two totals, so nothing changes after construction. The rows come out sorted by
 * product name and are read by index or as a list through getReportData.
 */
package ru.pelraro.android.optimum.ui.reports.vanremainder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.TreeMap;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VanRemainderData implements IReportData {
	private boolean _short;
	private Van _van;
	private PriceList _priceList;
	private IProductsList _productList;

	private ArrayList<VanRemainderItem> _items;
	
	private double _summVanAmount;
	private double _summVanCost;
	
	/**
	 * Per-product quantities keyed by product id. They are filled by loadOrderAmounts before the
	 * row loop reads them, and a product with no entry counts as zero.
	 */
	private TreeMap<Integer, Double> _loadedAmounts;
	private TreeMap<Integer, Double> _soldAmounts;
	private TreeMap<Integer, Double> _toloadAmounts;
	
	public VanRemainderData(boolean shortform, PriceList priceList, IProductsList productlist, Van van) {
		_short = shortform;
		_van = van;
		_priceList = priceList;
		_productList = productlist;
		
		loadData();
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public VanRemainderItem getItem(int index) {
		return _items.get(index);
	}
	
	public int getReportTypeID() {
		// short and full report type ids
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
		
		// Must run first, because the loop below reads the three maps it creates.
		loadOrderAmounts();

		_summVanAmount = 0;
		_summVanCost = 0;
		
		ProductUnitsLoader unitsCache = new ProductUnitsLoader();

		// Keyed by product name so that the final list comes out in name order; when two products
		// share a name, only the one put last is kept.
		TreeMap<String, VanRemainderItem> map = new TreeMap<String, VanRemainderItem>();
		
		for (ProductTreeItem product : _productList.getProducts()) {
			
			Double sold = _soldAmounts.get(product.id());
			Double loaded = _loadedAmounts.get(product.id());
			Double toload = _toloadAmounts.get(product.id());
			
			// A missing entry means the query returned no row for this product, so the amount is
			// taken as zero.
			sold = sold != null ? sold : 0;
			loaded = loaded != null ? loaded : 0;
			toload = toload != null ? toload : 0;
			
			double vanAmount = _van.amount(product.id());
			double price = _priceList.getProductPrice(product.id());
			
			// Stays 0 when the product has no unit data; otherwise it is the rate of the level-2
			// unit, or 1 if that level is absent.
			double prepacking = 0;
			
			ProductUnits units = unitsCache.getProductUnits(product.id());
			if (units != null) {
				Unit unit = units.getUnitByLevel(2);
				if (unit != null)
					prepacking = unit.rate();
				else
					prepacking = 1;
			}
			
			VanRemainderItem item = new VanRemainderItem();
			
			item.name = product.name();
			item.code = product.exId();
			// Yesterday's remainder is worked back from today's stock by adding back what was sold
			// and taking away what was loaded; for example, sold 3, stock 10 and loaded 5 give 8.
			item.remainder_yesterday = sold + vanAmount - loaded;
			item.begin_amount = item.remainder_yesterday;
			item.van_add = loaded;
			item.sales = sold;
			item.current_amount = vanAmount;
			item.cost = vanAmount * price;
			item.goods_stock = item.current_amount;
			item.prepacking = prepacking;
			item.van_add2 = toload;
			
			// The totals grow for every product iterated, whatever happens to its row in the map.
			_summVanAmount += vanAmount;
			_summVanCost += vanAmount * price;
			map.put(item.name, item);
		}
		
		// Copies the name-ordered rows into the list that getItem and getReportData index.
		_items = new ArrayList<VanRemainderItem>(map.values());
	}
	
	private void loadOrderAmounts() {
		int agentID = Persons.getAgentId();

		_loadedAmounts = new TreeMap<Integer, Double>();
		_soldAmounts = new TreeMap<Integer, Double>();
		
		_toloadAmounts = new TreeMap<Integer, Double>();
		
		// loaded to van
		PersistentFacade
				.getInstance()
				.execQuery(
						new OrderAmountQueryMapper(
								_loadedAmounts, 
								80, 
								71, 
								74, 
								agentID));

		// sold
		PersistentFacade
		.getInstance()
		.execQuery(
				new OrderAmountQueryMapper(
						_soldAmounts, 
						1, 
						2, 
						223, 
						agentID));
		
		// to be loaded to van
		PersistentFacade
		.getInstance()
		.execQuery(
				new OrderAmountQueryMapper(
						_toloadAmounts, 
						81, 
						81, 
						81, 
						agentID));

	}
	
	/**
	 * Runs one remainder-amount query, built from three document type ids and the agent id, and
	 * writes each result row into the map it was given.
	 */
	private static class OrderAmountQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private TreeMap<Integer, Double> _map;

		public OrderAmountQueryMapper(TreeMap<Integer, Double> map, int doctype1,
				int doctype2, int doctype3, int agentID) {
			
			_dbo = DbOperations.getRemainderReportOrderAmounts
					(doctype1, doctype2, doctype3, agentID);
			
			_map = map;
		}
		
		protected DbOperation getQuery() {
			return this._dbo;
		}
		
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			// Column 0 is read as the product id key and column 1 as the amount; a repeated id
			// overwrites the earlier value.
			_map.put(c.getInt(0), c.getDouble(1));
			
			return true;
		}
		
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		// Returns the same list instance that getItem reads.
		return _items;
	}
}
