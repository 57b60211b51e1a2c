/*
 * Builds a supervisor's table of order totals per sales rep from one database query, filtered by a
 * date period and a list of agent ids. The constructor and update both call loadData. loadData
 * reads the filter Bundle, builds a mapper whose query comes from DbOperations, runs it through
 * PersistentFacade, and stores the mapper's list in _items. getRowCount, getField and
 * getFieldHeader then present _items as a five-column grid, with headers taken from the Context.
 * The report cannot be printed: isPrintable returns false and getPrintable returns null.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.orders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class SupervisorOrdersReport extends AbstractReport{
	
	/**
	 * One result row. Its fields are filled in the cursor's column order: name, order count, point
	 * count, item count, sum.
	 */
	private static class SupervisorOrdersReportItem extends ReportItem{
		public String salesRepName;
		public int ordersAmount;
		public int ordersPointsAmount;
		public int ordersItemsAmount;
		public double ordersSum;
	}
	
	/**
	 * Replaced by the mapper's list on every load. Rows from an earlier filter are never merged
	 * in.
	 */
	ArrayList<SupervisorOrdersReportItem> _items;
	
	/**
	 * Collects each cursor record into its own list. The query is fixed in the constructor, so
	 * each new filter needs a new mapper.
	 */
	private class SupervisorOrdersReportMapper extends QueryMapper
	{
		private ArrayList<SupervisorOrdersReportItem> list;
		private DbOperation dbo;
		
		public SupervisorOrdersReportMapper(Date start, Date end, ArrayList<Integer> agentIds) {
			list = new ArrayList<SupervisorOrdersReportItem>();
			// A null agent list becomes an empty list before the query is built. What an empty
			// list selects is decided inside DbOperations.
			dbo = DbOperations.getSupervisorOrdersReport(start,end,(agentIds==null)? new ArrayList<Integer>():agentIds);
		}
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}
		
		@Override
		protected boolean handleRecord(final Cursor cursor, final SQLiteDatabase db) {
			SupervisorOrdersReportItem item = new SupervisorOrdersReportItem();
			
			item.salesRepName = cursor.getString(0);
			item.ordersAmount = cursor.getInt(1);
			item.ordersPointsAmount = cursor.getInt(2);
			item.ordersItemsAmount = cursor.getInt(3);
			item.ordersSum= cursor.getDouble(4);
			
			list.add(item);
			return true;
		}
		
		public ArrayList<SupervisorOrdersReportItem> getData()
		{
			return list;
		}
	}
	
	private Context _context;
	public static final int REPORT_ID = 2;
	
	public SupervisorOrdersReport(final Context context, final Bundle data) {
		_context = context;
		loadData(data);
	}
	
	@Override
	public int getRowCount() {
		return _items.size();
	}
	
	@Override
	public String getField(final int row, final int col) {
		SupervisorOrdersReportItem item = _items.get(row);
		
		// Column indexes follow the order in handleRecord. Counts are formatted by ToString.amount
		// and the sum by RounderUtils.money. Any other index gives an empty string.
		switch (col) {
			case 0: return item.salesRepName; 
			case 1: return ToString.amount(item.ordersAmount);
			case 2: return ToString.amount(item.ordersPointsAmount);
			case 3: return ToString.amount(item.ordersItemsAmount);
			case 4: return RounderUtils.money(item.ordersSum);
		}
		
		return "";
	}
	
	@Override
	public int getFieldCount() {
		return 5;
	}
	
	@Override
	public String getFieldHeader(final int col) {
		// A resId of 0 marks an unknown column, so the method returns an empty header instead of
		// looking up a resource.
		int resId = 0;
		
		switch (col) {
			case 0: resId = R.string.report_super_orders_salesrep_name; break;
			case 1: resId = R.string.report_super_orders_orders_amount; break;
			case 2: resId = R.string.report_super_orders_points_amount; break;
			case 3: resId = R.string.report_super_orders_items_amount; break;
			case 4: resId = R.string.report_super_orders_sum; break;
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
	
	/**
	 * data must be non-null, because containsKey is called on it. Without the period key, start
	 * and end stay null. A missing agent list comes back as null from getIntegerArrayList, and the
	 * mapper then replaces it with an empty list.
	 */
	private void loadData(Bundle data) {
		Date start = null;
		Date end = null;
		ArrayList<Integer> agents_ids = null;
		DatePeriod period =  null;
		
		if (data.containsKey(SupervisorOrdersReportFilter.KEY_DATE_PERIOD)) {
			period = (DatePeriod)data.getSerializable(SupervisorOrdersReportFilter.KEY_DATE_PERIOD);
		} 
		
		start = period != null? period.getStart() : null;
		end = period != null? period.getEnd() : null;
		agents_ids = data.getIntegerArrayList(SupervisorOrdersReportFilter.KEY_AGENT);
		SupervisorOrdersReportMapper mapper = new SupervisorOrdersReportMapper(start, end, agents_ids);
		
		// The mapper fills its list as records are handled, so getData is read only after
		// execQuery.
		PersistentFacade.getInstance().execQuery(mapper);
		_items = mapper.getData();
	}

	@Override
	public String getReportStatus() {
		return null;
	}

	/**
	 * Returns the same list that backs getRowCount and getField.
	 */
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

}
