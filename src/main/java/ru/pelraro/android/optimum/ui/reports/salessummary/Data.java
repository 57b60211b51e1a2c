/*
 * Builds the sales summary rows. loadData runs two database queries for sold and refunded
 * quantities within the filter's client and date range. It merges their results by product id into
 * one Row per product, with quantities converted into the product's level-1 unit through a units
 * cache. It then keeps only the products present in the filter's catalog list and sorts them by
 * name. getReportData and getRow expose that filtered list, so they reflect the last loadData call
 * and are empty before the first one.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.reports.productsales.IRow;

public class Data implements IReportData {

	private static final int REQUIRED_LEVEL = 1;
	private static final String TAG = "SalesSummary.Data";

	/**
	 * All merged rows, keyed by product id and rebuilt on each load; catalog filtering picks rows
	 * from it.
	 */
	protected SparseArray<Row> _itemsAll = null;
	protected ArrayList<Row> _itemsFiltered = new ArrayList<Row>();

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _itemsFiltered;
	}

	/**
	 * Out-of-range indices log a warning and return null, which TableData passes on as a null
	 * cell.
	 */
	public IRow getRow(int index) {
		IRow result = null;
		if (index >= 0 && index < _itemsFiltered.size()) {
			result = _itemsFiltered.get(index);
		} else {
			Logger.warn(TAG, "Invalid index %d", index);
		}
		return result;
	}

	public void loadData(Filter filter) {
		Logger.info(TAG, "Start loading report...");

		// A fresh map for each load stops totals from a previous filter adding onto this one.
		_itemsAll = new SparseArray<Row>();

		// load data
		DbOperation op = DbOperations.getSalesSummarySold(filter.getClientId(),
				filter.getStartDate(), filter.getEndDate());
		ArrayList<RowSold> itemsSold = PersistentFacade.getInstance()
				.getCollection(RowSold.class, op);

		op = DbOperations.getSalesSummaryRefund(filter.getClientId(),
				filter.getStartDate(), filter.getEndDate());
		ArrayList<RowRefund> itemsRefund = PersistentFacade.getInstance()
				.getCollection(RowRefund.class, op);

		// distribute ordered values
		DocumentUnitsCache cache = new DocumentUnitsCache(null);
		if (itemsSold != null && itemsSold.size() > 0) {
			for (RowSold original : itemsSold) {
				// Products with no units are skipped entirely, so their sales never reach the
				// report.
				ProductUnits units = cache.getProductUnits(original.id);
				if (units == null || units.size() == 0) {
					Logger.warn(TAG, "There is no units for Product %d",
							original.id);
					continue;
				}
				// Falls back to a unit of another level when level 1 is missing; the warning below
				// records that case.
				Unit unit = units.getSafeUnitByLevel(REQUIRED_LEVEL);
				Row grouped = _itemsAll.get(original.id);
				if (grouped == null) {
					grouped = new Row();
					grouped.id = original.id;
					grouped.name = original.name;
					_itemsAll.append(original.id, grouped);
				}
				if (unit.level() != REQUIRED_LEVEL)
					Logger.warn(
							TAG,
							"There is no units of required level %d for Product %d. Units with level %d will be used",
							REQUIRED_LEVEL, grouped.id, unit.level());

				// Converts the query quantity into the chosen unit, e.g. 12 sold with a unit rate
				// of 6 adds 2. The money sum is added unconverted.
				double sold = original.sold / unit.rate();

				grouped.sold += sold;
				grouped.sum += original.sum;
				// Each sold record also adds a line with its converted amount and date to the
				// row's by-date text.
				grouped.addByDate(String.format("%s  :  %s",
						ToString.amount(sold), ToString.date(original.date)));
			}
		}
		// distribute refund values
		if (itemsRefund != null && itemsRefund.size() > 0) {
			for (RowRefund original : itemsRefund) {
				ProductUnits units = cache.getProductUnits(original.id);
				if (units == null || units.size() == 0) {
					Logger.warn(TAG, "There is no units for Product %d",
							original.id);
					continue;
				}
				Unit unit = units.getSafeUnitByLevel(REQUIRED_LEVEL);
				Row grouped = _itemsAll.get(original.id);
				if (grouped == null) {
					grouped = new Row();
					grouped.id = original.id;
					grouped.name = original.name;
					_itemsAll.append(original.id, grouped);
				}

				// Refunds use the same conversion, and their money is subtracted from the row sum,
				// e.g. a sold sum of 500 and a refund sum of 120 leave 380. Refund records add no
				// by-date line.
				double refund = original.refund / unit.rate();
				grouped.refund += refund;
				grouped.sum -= original.sum;
			}
		}
		Logger.info(TAG, "Data loaded");
		Logger.info(TAG, "Apply catalog filtration...");

		// Rows follow the order of the catalog product list until the sort below; rows whose
		// product is absent from the list are dropped.
		_itemsFiltered.clear();
		// Apply catalog filtration
		IProductsList list = filter.createProductList();
		for (ProductTreeItem item : list.getProducts()) {
			Row grouped = _itemsAll.get(item.id());
			if (grouped != null)
				_itemsFiltered.add(grouped);
		}

		// Sort collection alphabetically
		Collections.sort(_itemsFiltered, new Comparator<Row>() {
			@Override
			public int compare(Row lhs, Row rhs) {
				return lhs.name.compareToIgnoreCase(rhs.name);
			}
		});

		Logger.info(TAG, "Catalog applied");
	}
}
