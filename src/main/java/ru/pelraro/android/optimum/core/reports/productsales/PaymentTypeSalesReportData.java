/*
 * Loads sales grouped by payment type for a date period as soon as it is constructed. A query
 * mapper runs the sales-by-payment-type database operation and turns each record into a row
 * holding the payment type, sold count and sum. The collected list then becomes the item list. The
 * sold counts are summed into the sell total. Initial rest, load and rest totals are reported as
 * -1, and the view leaves those out of its status line.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PaymentTypeSalesReportData extends SalesReportDataAbstract<TablePaymentType.Row> {

	public PaymentTypeSalesReportData(Date startDate, Date endDate)	{
		super(startDate, endDate);
		loadData();
	}

	private final void loadData() {
		SalesQueryMapper m = new SalesQueryMapper(_startDate, _endDate);
		PersistentFacade.getInstance().execQuery(m);
		_items.clear();
		// The mapper's own list becomes the item list, so execQuery must have filled it completely
		// before this line runs.
		_items = m.getData();

		// Adds onto _sellTotal, which starts at zero for a fresh object; loadData is called only
		// from the constructor.
		for (TablePaymentType.Row r : _items) _sellTotal += r.sold;
	}

	private class SalesQueryMapper extends QueryMapper {
		private DbOperation _dbo;
		private ArrayList<TablePaymentType.Row> _list = new ArrayList<TablePaymentType.Row>();
		public SalesQueryMapper(Date startDate, Date endDate) {
			_dbo = DbOperations.getSalesByPaymentTypes(startDate, endDate);
		}
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			TablePaymentType.Row r = new TablePaymentType.Row();
			int index = 0;
			// The column order is fixed: payment type, then sold count, then sum, so the query
			// must return its columns in this order.
			r.paymentType	= c.getString(index++);
			r.sold 		= c.getInt(index++);
			r.sum 		= c.getDouble(index++);
			_list.add(r);
			return true;
		}

		public ArrayList<TablePaymentType.Row> getData() {
			return _list;
		}
	}

	@Override
	public int getInitialRestTotal() {
		return -1;
	}

	@Override
	public int getLoadTotal() {
		return -1;
	}

	@Override
	public int getReportTypeID() {
		return Attributes.Value.REPORT_SALES;
	}

	@Override
	public int getRestTotal() {
		return -1;
	}
}
