/*
 * Builds a supervisor's list of sync events, each with a date and a sales rep, filtered by a date
 * period and one team member id. The constructor and update both call loadData. loadData creates a
 * mapper, which reads the Bundle and builds the DbOperation, runs it through PersistentFacade, and
 * takes the mapper's list as _items. getField and getFieldHeader present that list as two columns.
 * The report cannot be printed.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class SupervisorSyncReport extends AbstractReport {
	
	/**
	 * One sync row. Its date comes from a numeric column and its rep name from a text column.
	 */
	public class SupervisorSyncReportItem extends ReportItem{
		public Date date;
		public String torgpred;
	}

	ArrayList<SupervisorSyncReportItem> _items;
	
	private class SupervisorSyncReportMapper extends QueryMapper
	{
		private ArrayList<SupervisorSyncReportItem> list;
		private DbOperation dbo;
		
		/**
		 * Parses the filter Bundle and builds the query in one step. A missing period leaves start
		 * and end null.
		 */
		public SupervisorSyncReportMapper(Bundle data) {
			Date start = null;
			Date end = null;
			DatePeriod period = null;
			
			if (data.containsKey(SupervisorSyncReportFilter.KEY_DATE_PERIOD)) {
				period = (DatePeriod)data.getSerializable(SupervisorSyncReportFilter.KEY_DATE_PERIOD);
			} 
			
			start = period != null? period.getStart() : null;
			end = period != null? period.getEnd() : null;
			// -1 is used when the Bundle has no team key. It is passed to DbOperations unchanged.
			int team_id = data.getInt(SupervisorSyncReportFilter.KEY_TEAM, -1);
			
			list = new ArrayList<SupervisorSyncReportItem>();
			dbo = DbOperations.getSupervisorSyncReport(start,end,team_id);
		}
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}
		
		@Override
		protected boolean handleRecord(final Cursor cursor, final SQLiteDatabase db) {
			SupervisorSyncReportItem item = new SupervisorSyncReportItem();
			
			// Column 0 holds the date as a double, converted by DateUtils.from. Column 1 holds the
			// rep name.
			item.date = DateUtils.from(cursor.getDouble(0));
			item.torgpred = cursor.getString(1);
			
			list.add(item);
			return true;
		}
		
		public ArrayList<SupervisorSyncReportItem> getData()
		{
			return list;
		}
	}
	
	private Context _context;
	public static final int REPORT_ID = 5;
	
	public SupervisorSyncReport(final Context context, final Bundle data) {
		_context = context;
		loadData(data);
	}
	
	@Override
	public int getRowCount() {
		return _items.size();
	}
	
	@Override
	public String getField(final int row, final int col) {
		SupervisorSyncReportItem item = _items.get(row);
		
		switch (col) {
			// The display order is the reverse of the query's column order: the name is shown
			// first, then the date formatted by ToString.dateTime. Any other index gives an empty
			// string.
			case 0: return item.torgpred;
			case 1: return ToString.dateTime(item.date);
		}
		
		return "";
	}
	
	@Override
	public int getFieldCount() {
		return 2;
	}
	
	@Override
	public String getFieldHeader(final int col) {
		int resId = 0;
		
		// Only columns 0 and 1 have header resources. Any other index keeps resId at 0 and gets an
		// empty header.
		switch (col) {
			case 0: resId = R.string.report_super_total_torgpred; break;
			case 1: resId = R.string.report_super_sync_date; break;
		}
		return (resId == 0)? "" : _context.getString(resId);
	}
	
	@Override
	public IPrintableReport getPrintable(final Bundle data) {
		return null;
	}
	
	@Override
	public int getReportType() {
		return REPORT_ID;
	}
	
	@Override
	public boolean isPrintable() {
		return false;
	}
	
	@Override
	public void update(final Bundle data) {
		loadData(data);
	}
	
	private void loadData(Bundle data) {
		_items = new ArrayList<SupervisorSyncReportItem>();
		
		// A new mapper is built for each load, because its query is fixed from the Bundle at
		// construction.
		SupervisorSyncReportMapper mapper = new SupervisorSyncReportMapper(data);
		PersistentFacade.getInstance().execQuery(mapper);
		_items = mapper.getData();
	}

	@Override
	public String getReportStatus() {
		return null;
	}

}
