/*
 * Runs the day-summary query for one date and the current agent, maps each result row to an item
 * and appends a totals row. The inner mapper builds its query in its constructor. execQuery runs
 * the query and passes each record to handleRecord, which collects the items that loadData then
 * takes over. The totals row is always last, and DaySummaryReport relies on that for clickability
 * and document ids. With no records, the list holds only a totals row of zeros.
 */
package ru.pelraro.android.optimum.core.reports.daysummary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DaySummaryReportData implements IReportData {
	
	private Date _date;
	private Context _context;
	
	private ArrayList<DaySummaryReportItem> _items;

	public DaySummaryReportData(Context context, Date date) {
		_date = date;
		_context = context; 
		// This empty list lasts only until loadData replaces it with the mapper's list.
		_items = new ArrayList<DaySummaryReportItem>();
		
		loadData();
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
	
	private class DaySummaryQueryMapper extends QueryMapper {

		private ArrayList<DaySummaryReportItem> list = new ArrayList<DaySummaryReportItem>();
		private DbOperation dbo;
		
		
		public DaySummaryQueryMapper(Date date) {
 		
			// Built once per mapper, using the agent id current at construction time.
			dbo = DbOperations.getDaySummaryReport(true, true,
					date, Persons.getAgentId());
 		}
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor crs, SQLiteDatabase db) {
			// Columns are read by position, so the query must return number, money sum, amount and
			// id in that order.
			int index = 0;
			DaySummaryReportItem item = new DaySummaryReportItem();
			item.orNumber = crs.getString(index++);
			item.orSumRoubles = crs.getDouble(index++);
			item.sum_amount = crs.getDouble(index++);
			item.orID = crs.getInt(index++);
			list.add(item);
			return true;
		}
		
		public ArrayList<DaySummaryReportItem> getData() {
			return list;
		}
	}
	
	
	private void loadData() {
		
		final DaySummaryQueryMapper mapper = new DaySummaryQueryMapper(_date);
		final PersistentFacade pf = PersistentFacade.getInstance();
		
		pf.execQuery(mapper);
		
		_items = mapper.getData();
		
		// Each column is summed separately; for example, rows with sums 100 and 50 and amounts 2
		// and 3 give a totals row of 150 and 5.
		double rubSum = 0;
		double amount = 0;
		for(DaySummaryReportItem op : _items) {
			rubSum += op.sum_amount;
			amount += op.orSumRoubles;
		}
		
		// totals row
		DaySummaryReportItem lastItem = new DaySummaryReportItem();
		// An orID of -1 marks the totals row, so DaySummaryReport.getDocumentId returns null for
		// it.
		lastItem.orID = -1;
		lastItem.orNumber = _context.getString(R.string.DaySummaryReportTotal);
		lastItem.orSumRoubles = amount;
		lastItem.sum_amount = rubSum;
		_items.add(lastItem);
	}
	
	public DaySummaryReportItem getItem(int row) {
		return _items.get(row);
	}

	public int getRowCount() {
		return _items.size();
	}

	public int getFieldCount() {
		return 3;
	}

	public int getReportTypeID() {
		return Attributes.Value.REPORT_ITOGO_DAY;
	}
	
}
