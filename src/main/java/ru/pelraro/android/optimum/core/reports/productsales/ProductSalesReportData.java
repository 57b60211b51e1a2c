/*
 * Loads per-product sales, rest and load figures for a date period and the current agent, keeping
 * only products whose packed id is in the given set. Loading happens once, in the constructor. A
 * query mapper reads one record per item and fills in names from the product catalogue. It then
 * derives the initial rest, and when the period ends before now it corrects the rest figures with
 * a second query covering the time after the period. Rows without sales are dropped, the rest are
 * filtered by the product set, and the kept rows are summed into the four totals.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductSalesReportData extends SalesReportDataAbstract<TableProduct.Row> {

	private int _reloadTotal = 0;
	private int _restTotal = 0;
	private int _initialRestTotal = 0;

	/**
	 * Products to keep, as values packed from a dictionary id and an item id; must not be null,
	 * since loadData calls contains on it.
	 */
	private TreeSet<Long> _productSet;

	public ProductSalesReportData(Date startDate, Date endDate, TreeSet<Long> productSet) {
		super(startDate, endDate);
		_productSet = productSet;
		loadData();
	}

	@Override
	public int getLoadTotal() {
		return _reloadTotal;
	}

	@Override
	public int getRestTotal() {
		return _restTotal;
	}

	@Override
	public int getInitialRestTotal() {
		return _initialRestTotal;
	}

	private final void loadData() {
		SalesQueryMapper m = new SalesQueryMapper(_startDate, _endDate);
		PersistentFacade.getInstance().execQuery(m);
		_items.clear();

		ArrayList<TableProduct.Row> list = m.getData();
		for (TableProduct.Row r : list) {
			// products are keyed by (dictionary 1, item id)
			Long productId = Convert.packIntPairToLong(1, r.iid);
			// A set entry packed with any other dictionary id never matches a row here.
			if (_productSet.contains(productId)) {
				_items.add(r);	
			}
		}

		// The totals are reset before summing so they cover only the rows that passed the product
		// filter.
		_sellTotal = 0;
		_reloadTotal = 0;
		_restTotal = 0;
		_initialRestTotal = 0;
		for (TableProduct.Row r : _items) {
			_sellTotal += r.sell;
			_reloadTotal += r.loaded;
			_restTotal += r.rest;
			_initialRestTotal += r.initialRest;
		}
	}

	/**
	 * Looks up a group's name by id; a missing name becomes an empty string, so rows never carry a
	 * null group.
	 */
	private final String getGroupName(int id) {
		String name;
		DbOperation dbo = DbOperations.getIGroupNameByID(id);
		name = PersistentFacade.getInstance().get(String.class, dbo);
		if (name == null)
			name = "";
		return name;
	}

	private class SalesQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private ArrayList<TableProduct.Row> _list = new ArrayList<TableProduct.Row>();
		private Date _endDate;
		public SalesQueryMapper(Date startDate, Date endDate) {
			// The trailing -1 sits in the item id position, where the subquery passes a real item
			// id.
			_dbo = DbOperations.getProductSalesReport(startDate, endDate, Persons.getAgentId(), -1);
			_endDate = endDate;
		}
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			TableProduct.Row r = new TableProduct.Row();

			int index = 0;
			// Column order is item id, sold, rest, loaded; the subquery reads sold and loaded from
			// the same positions, 1 and 3.
			r.iid = c.getInt(index++);
			Product product = Products.getProduct(r.iid);
			if (product != null) {
				r.group = getGroupName(product.groupId());
				r.code = product.exId();
				r.name = product.name();
			}
			else {
				// An unknown item still produces a row, named by its id, so its figures are kept
				// in the report.
				Logger.error("ProductSalesReport", "Product not found: item id = %d", r.iid);
				r.group = "";
				r.code = "";
				r.name = "ItemId = " + r.iid;
			}
			r.sell 			= c.getInt(index++);
			r.rest 			= c.getInt(index++);
			r.loaded 		= c.getInt(index++);
			// The rest at the start of the period is rebuilt from the period's movements as sold
			// plus rest minus loaded; for example, sell 5, rest 10 and loaded 8 give 7.
			r.initialRest	= r.sell + r.rest - r.loaded;

			Date today = DateUtils.now();
			// Despite its name, this is the day after the period end, where the correction window
			// up to now begins.
			Date yesterday = DateUtils.addDays(_endDate, 1);
			// movements after the period end are taken back out of the current rest
			if ((_endDate == null) || (_endDate.before(today))) {
				// Sales in the window are added back and loads subtracted on both rest figures;
				// for example, rest 10 with 2 sold and 5 loaded afterwards gives 7.
				SalesSubqueryMapper m = new SalesSubqueryMapper(yesterday, today, r.iid);
				PersistentFacade.getInstance().execQuery(m);
				r.initialRest += m.sell() - m.loaded();
				r.rest += m.sell() - m.loaded();
			}

			// Items whose sold count in the period is zero or negative are left out, even if they
			// have rest or loads.
			if (r.sell > 0)
				_list.add(r);

			return true;
		}

		public ArrayList<TableProduct.Row> getData() {
			return _list;
		}
	}

	private class SalesSubqueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private int _sell;
		private int _loaded;

		public SalesSubqueryMapper(Date startDate, Date endDate, int itemID) {
			_dbo = DbOperations.getProductSalesReport(startDate, endDate, Persons.getAgentId(), itemID);
			_sell = 0;
			_loaded = 0;
		}
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			// Only sold and loaded, columns 1 and 3, are kept; if the query yields no record, both
			// stay zero.
			_sell		= c.getInt(1);
			_loaded 	= c.getInt(3);
			return false;
		}

		public int sell() {
			return _sell;
		}
		public int loaded() {
			return _loaded;
		}
	}

	@Override
	public int getReportTypeID() {
		return Attributes.Value.REPORT_SALES;
	}
}
