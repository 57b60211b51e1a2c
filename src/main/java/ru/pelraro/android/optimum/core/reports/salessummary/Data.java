/*
 * Builds the sales summary rows from two database queries, one for sold and one for refunded
 * quantities, filtered by the client and date period taken from a Bundle. loadData merges both
 * result lists into one Row per product id in _itemsAll and converts quantities into the level-1
 * unit. It then keeps only products present in the supplied catalog list and sorts them by name
 * into _itemsFiltered. getReportData and getRow read that filtered list, so they reflect the last
 * loadData call.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.core.reports.productsales.IRow;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class Data implements IReportData {

	/**
	 * Keyed by product id and recreated on every loadData, so the sold and refund rows of one load
	 * merge into the same Row.
	 */
	protected SparseArray<Row> _itemsAll = null;	// All items of report
	/**
	 * Catalog-filtered, name-sorted subset of _itemsAll; it holds references to the same Row
	 * objects.
	 */
	protected ArrayList<Row> _itemsFiltered = new ArrayList<Row>(); // Only calculation visible in catalog
	private List<ProductTreeItem> _productList;

	private static final int REQUIRED_LEVEL = 1;
	private static final String TAG = "SalesSummary.Data";

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _itemsFiltered;
	}

	public IRow getRow(int rowIndex) {
		IRow row = null;

        // An out-of-range index yields null after a warning; TableData.getField turns that into a
        // null cell.
        if (rowIndex >= 0 && rowIndex < _itemsFiltered.size()) {
            row = _itemsFiltered.get(rowIndex);
        } else {
            Logger.warn(TAG, "Invalid index %d", rowIndex);
        }

        return row;
	}
	public void loadData(Bundle parameters, List<ProductTreeItem> productList) {
        Logger.info(TAG, "Start loading report...");

		// _itemsAll is reset before the null check, so a null catalog leaves it empty.
		_itemsAll = new SparseArray<Row>();
		_productList = productList;
		if (_productList == null) return;

		// A missing client key gives -1, and a missing period gives null start and end dates; both
		// are passed to the two queries.
		int clientID = parameters.getInt(SalesSummaryFilter.KEY_CLIENTID, -1);
		DatePeriod datePeriod = parameters.containsKey(SalesSummaryFilter.KEY_DATE_PERIOD) ? (DatePeriod)parameters.getSerializable(SalesSummaryFilter.KEY_DATE_PERIOD) : null;
		Date dateFrom = datePeriod != null ? datePeriod.getStart() : null;
		Date dateTo = datePeriod != null ? datePeriod.getEnd() : null;

		DbOperation sqlSold = DbOperations.getSalesSummarySold(clientID, dateFrom, dateTo);
		ArrayList<RowSold> listSold = PersistentFacade.getInstance().getCollection(RowSold.class, sqlSold);

		DbOperation sqlRefund = DbOperations.getSalesSummaryRefund(clientID, dateFrom, dateTo);
		ArrayList<RowRefund> listRefund = PersistentFacade.getInstance().getCollection(RowRefund.class, sqlRefund);

		//LoadDetailed

        DocumentUnitsCache cache = new DocumentUnitsCache(null);
        if (listSold != null && listSold.size() > 0) {
			for (RowSold rs : listSold) {
                ProductUnits productUnits = cache.getProductUnits(rs.id);
                // Products with no units are skipped, so their sold quantity and sum never reach
                // the report.
                if (productUnits == null || productUnits.size() == 0)
                {
                    Logger.warn(TAG, "There is no units for Product %d", rs.id);
                    continue;
                }

                // The returned unit may have another level; the check below only logs that case
                // and still divides by that unit's rate.
                Unit unit = productUnits.getSafeUnitByLevel(REQUIRED_LEVEL);

				Row row = _itemsAll.get(rs.id);
				if (row == null) {
					row = new Row();
					row.id = rs.id;
					row.name = rs.name;
					_itemsAll.append(rs.id, row);
				}
                if (unit.level() != REQUIRED_LEVEL) {
                    Logger.warn(TAG, "There is no units of required level %d for Product %d. " +
                            "Units with level %d will be used",
                            REQUIRED_LEVEL, row.id, unit.level());
                }

                // Quantity is expressed in the chosen unit: for example, 24 sold with a unit rate
                // of 12 adds 2 to row.sold and adds one per-date line holding that amount and
                // rs.date.
                double roundedSold = rs.sold / unit.rate();
				row.sold += roundedSold;
				row.sum += rs.sum;
				row.addByDate(String.format("%s  :  %s",
						ToString.amount(roundedSold),
						ToString.date(rs.date)));
			}
		}

		// Data filling
        if (listRefund != null && listRefund.size() > 0) {
            for (RowRefund rs : listRefund) {
                ProductUnits productUnits = cache.getProductUnits(rs.id);
                if (productUnits == null || productUnits.size() == 0)
                {
                    Logger.warn(TAG, "There is no units for Product %d", rs.id);
                    continue;
                }

                Unit unit = productUnits.getSafeUnitByLevel(REQUIRED_LEVEL);

                Row row = _itemsAll.get(rs.id);
                if (row == null) {
                    row = new Row();
                    row.id = rs.id;
                    row.name = rs.name;
                    _itemsAll.append(rs.id, row);
                }

                // Refunds reuse or create the same Row as sales, add the converted quantity and
                // subtract their sum, so row.sum ends as sold sum minus refunded sum; no per-date
                // line is added here.
                row.refund += rs.refund / unit.rate();
                row.sum -= rs.sum;
            }
        }

		Logger.info(TAG, "Data loaded");

		// Apply Catalog filtration
        Logger.info(TAG, "Apply catalog filtration...");
		_itemsFiltered.clear();
		// Iteration follows the catalog, so rows for products outside it are dropped.
		for (ProductTreeItem pti : _productList) {
			Row row = _itemsAll.get(pti.id());
			if (row != null) {
				_itemsFiltered.add(row);
			}
		}
		// Final order is case-insensitive by name, whatever the catalog order was.
		Collections.sort(_itemsFiltered, new Comparator<Row>()
		{
			@Override
			public int compare(Row r1, Row r2)
			{
				return r1.name.compareToIgnoreCase(r2.name);
			}
		});
        Logger.info(TAG, "Catalog applied");

	}
}
