/*
 * Loads the payment rows of the final report for a date range and the current agent, and keeps
 * them with their total for the printable and on-screen tables. The constructor stores the range
 * and the flag and then runs loadData at once, so every getter works on a fully loaded list and
 * nothing is reloaded later. loadData hands a PaymentsQueryMapper to PersistentFacade, which
 * passes each cursor row to handleRecord. The mapper's list then becomes _items, and the item sums
 * are added into one total.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Данные для печатной формы Итогового отчета по платежам.
 *
 */

public class FinalReportPayData implements IReportData {

	private ArrayList<FinalReportPayDocItem> _items;
	private double _printedPaymentsSum;
	private boolean _showAllPayments;
	private Date _startDate;
	private Date _endDate;

	public FinalReportPayData(Date startDate, Date endDate, boolean showAllPayments) {
		_showAllPayments = showAllPayments;
		_startDate = startDate;
		_endDate = endDate;
		loadData();
	}

	public int getItemCount()
	{
		return _items.size();
	}

	public FinalReportPayDocItem getItem(int index)
	{
		return _items.get(index);
	}

	public boolean isShowAllPayments() {
		return _showAllPayments;
	}

	public double printedPaymentsSum()
	{
		// Each item sum is already rounded when it is read. The total is rounded again here
		// because adding rounded doubles can leave small binary fractions.
		return RounderUtils.roundCurrency(_printedPaymentsSum);
	}

	private final void loadData(){
		PaymentsQueryMapper m = new PaymentsQueryMapper(_startDate, _endDate, 
				_showAllPayments);
		PersistentFacade.getInstance().execQuery(m);

		_items = m.getData();

		_printedPaymentsSum = 0;

		for (FinalReportPayDocItem it : _items)
		{
			_printedPaymentsSum += it.orItemsSum;
		}
	}

	private class PaymentsQueryMapper extends QueryMapper
	{
		private ArrayList<FinalReportPayDocItem> _list = new ArrayList<FinalReportPayDocItem>();
		private DbOperation _dbo;
		private boolean _showAllPayments;

		public PaymentsQueryMapper(Date begin, Date end, boolean showAllPayments){
			int agentId = Persons.getAgentId();

			// The query gets the day after endDate as its upper bound, so an end date of the 10th
			// is passed as the 11th.
			_dbo = DbOperations.getFinalReportPayments(begin, 
					DateUtils.addDays(end, 1), showAllPayments, agentId);
			
			_showAllPayments = showAllPayments;
		}

		public ArrayList<FinalReportPayDocItem> getData() {
			return _list;
		}

		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db)
		{
			FinalReportPayDocItem it = new FinalReportPayDocItem();

			it.orMasterNumber = c.getString(0);
			it.orNumber = c.getString(1);
			it.orDate = DateUtils.from(c.getDouble(2));
			it.clientID = c.getInt(3);
			it.orItemsSum = RounderUtils.roundCurrency(c.getDouble(4));
			// Column 6 is read only in all-payments mode. Otherwise shippingType is set to an
			// empty string rather than left null.
			if (_showAllPayments) {
				it.shippingType = c.getString(6);
			} else {
				it.shippingType = "";
			}

			_list.add(it);
			return true;
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		// This is the same list object that getItemCount and getItem index into.
		return _items;
	}
}
