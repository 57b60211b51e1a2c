/*
 * Runs a database query for merchandising documents and shows one row per result, in four columns.
 * loadData reads the period, agent ids and document type that SupervisorMerchReportFilter stored.
 * It builds a mapper that prepares the DbOperation and runs it through PersistentFacade, and
 * handleRecord turns each cursor row into an item. The report is not printable, and each row's
 * bundle carries only the report id.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.merch;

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

public class SupervisorMerchReport extends AbstractReport {

	/**
	 * Returned by getReportType and put into every row bundle.
	 */
	public final static int REPORT_ID = 3;
	/**
	 * One query result row.
	 */
	private class SupervisorMerchReportItem extends ReportItem
	{
		public String salesRepName;
		public String pointName;
		public String docTypeName;
		public int docsAmount;
	}

	private class SupervisorMerchReportMapper extends QueryMapper {
		private ArrayList<SupervisorMerchReportItem> list;
		private DbOperation dbo;
		
		public SupervisorMerchReportMapper(
				Date startDate, Date endDate,  ArrayList<Integer> agentIds, int docType) {
			list = new ArrayList<SupervisorMerchReportItem>();
			
			// A missing agent list becomes an empty one before the query is built.
			if (null == agentIds)
				agentIds = new ArrayList<Integer>();
				
			dbo = DbOperations.getSupervisorMerchReport(startDate, endDate, agentIds, docType);
		}
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, 
				SQLiteDatabase database)
		{
			SupervisorMerchReportItem item = new SupervisorMerchReportItem();

			// Columns are read by position, so the query must return rep name, point name,
			// document type name and count in this order.
			int colIndex = 0;
			item.salesRepName = c.getString(colIndex++);
			item.pointName = c.getString(colIndex++);
			item.docTypeName = c.getString(colIndex++);
			item.docsAmount = c.getInt(colIndex++);
			
			list.add(item);
			return true;
		}

		public ArrayList<SupervisorMerchReportItem> getData() {
			return list;
		}
	}
	
	ArrayList<SupervisorMerchReportItem> _items;
	/**
	 * Context is used for application resources access.
	 */
	private Context _context;

	public SupervisorMerchReport(Context context, Bundle dataForDistribution)
	{
		_context = context;
		loadData(dataForDistribution);
	}

	@Override
	public IPrintableReport getPrintable(Bundle parameters) {
		return null;
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getFieldCount() {
		// Fixed at 4 to match the cases in getField and getFieldHeader.
		return 4;
	}

	@Override
	public String getField(int row, int col) {
		SupervisorMerchReportItem item = _items.get(row);
		switch (col)
		{
		case 0:
			return item.salesRepName;
		case 1:
			return item.pointName;
		case 2:
			return item.docTypeName;
		case 3:
			// The document count is formatted through ToString.amount like a money value.
			return ToString.amount(item.docsAmount);
		}
		return "";
	}

	@Override
	public String getFieldHeader(int col) {
		int id = 0;
		switch (col)
		{
		case 0:
			id = R.string.report_super_merch_salesrep_name;
			break;
		case 1:
			id = R.string.report_super_merch_point_name;
			break;
		case 2:
			id = R.string.report_super_merch_doc_type_name;
			break;
		case 3:
			id = R.string.report_super_merch_docs_amount;
			break;
		}
		// Unknown columns keep id 0 and get an empty header.
		return (id == 0) ? "" : _context.getString(id);
	}

	@Override
	public String getReportStatus() {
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
	public void update(Bundle parameters) {
		loadData(parameters);
	}

	@Override
	public Bundle getRowData(int row) {
		Bundle bundle = new Bundle();
		bundle.putInt("report_id", getReportType());
		return bundle;
	}

	private void loadData(Bundle parameters) {
		// Replaced by the mapper's list once the query has run. If execQuery throws, this empty
		// list remains.
		_items = new ArrayList<SupervisorMerchReportItem>();

		// Without a period, null start and end dates are passed to the query.
		DatePeriod datePeriod = parameters.containsKey(SupervisorMerchReportFilter.KEY_DATE_PERIOD) ? 
				(DatePeriod)parameters.getSerializable(SupervisorMerchReportFilter.KEY_DATE_PERIOD) : null;
		Date startDate = datePeriod != null ? datePeriod.getStart() : null;
		Date endDate = datePeriod != null ? datePeriod.getEnd() : null;
		ArrayList<Integer> agentIds = parameters.getIntegerArrayList(SupervisorMerchReportFilter.KEY_AGENT);
		// -1 is passed when no document type is set.
		int docType = parameters.getInt(SupervisorMerchReportFilter.KEY_DOCTYPE, -1);

		SupervisorMerchReportMapper mapper = new SupervisorMerchReportMapper(startDate, endDate, agentIds, docType);
		PersistentFacade.getInstance().execQuery(mapper);
		_items = mapper.getData();
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
}
