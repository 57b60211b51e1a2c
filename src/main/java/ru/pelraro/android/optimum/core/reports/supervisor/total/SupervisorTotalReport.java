/*
 * Lists supervisor total records, one row per record, filtered by date period, agent, client and
 * grade, with six text columns. The constructor and update both call loadData, which builds a
 * QueryMapper from the filter Bundle, runs it through PersistentFacade and takes the mapper's list
 * as the new row set. A clicked row yields a Bundle carrying the row's fid and first date under
 * the same string values that TotalReport defines as keys.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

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

public class SupervisorTotalReport extends AbstractReport {
	// Id отчета
	public static final int REPORT_ID = 4;
	
	/**
	 * Builds one DbOperation from the filter arguments at construction, then adds one
	 * SupervisorTotalReportItem per cursor row to its own list.
	 */
	private class SupervisorTotalReportMapper extends QueryMapper {

		private DbOperation dbo;
		private ArrayList<SupervisorTotalReportItem> list;
		
		public SupervisorTotalReportMapper(Bundle args) {
			
			DatePeriod period = args.containsKey(SupervisorTotalReportFilter.KEY_DATE_PERIOD) ? 
					(DatePeriod) args.getSerializable(SupervisorTotalReportFilter.KEY_DATE_PERIOD) : null;
			
		    // Without a period, both bounds default to the current moment.
		    Date dateFrom = period != null ? period.getStart() : new Date();
			Date dateTill = period != null ? period.getEnd() : new Date();
			// An absent agent, client or grade id is passed to the query as -1.
			int agentId = args.getInt(SupervisorTotalReportFilter.KEY_AGENT, -1);
			int clientId = args.getInt(SupervisorTotalReportFilter.KEY_CLIENT, -1);
			int gradeId = args.getInt(SupervisorTotalReportFilter.KEY_GRADE, -1);
			list = new ArrayList<SupervisorTotalReportItem>();
			dbo = DbOperations.getSupervisorTotalReport(dateFrom, dateTill, agentId, clientId, gradeId);
		}

		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor resultSet, SQLiteDatabase db) {
			SupervisorTotalReportItem item = new SupervisorTotalReportItem();

			// Cursor columns are read by fixed position, so the query must keep this select order:
			// the id, two dates, then four text fields.
			item.fid = resultSet.getInt(0);
			item.dateSV = DateUtils.from(resultSet.getDouble(1));
			item.dateTP = DateUtils.from(resultSet.getDouble(2));
			item.torgpred = resultSet.getString(3);
			item.client = resultSet.getString(4);
			item.comment = resultSet.getString(5);
			item.grade = resultSet.getString(6);
			list.add(item);
			return true;
		}
		
		public ArrayList<SupervisorTotalReportItem> getData() {
			return list;
		}
		
	};
	
	Context _context;
	ArrayList<SupervisorTotalReportItem> _items;
	
	public SupervisorTotalReport(Context context, Bundle args) {
		_context = context;
		
		loadData(args);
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
	public IPrintableReport getPrintable(Bundle options) {
		return null;
	}

	/**
	 * @return Пусто.
	 */
	@Override
	public String getReportStatus() {
		return null;
	}
	
	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getFieldCount() {
		// Must stay equal to the number of non-default cases in getField and getFieldHeader.
		return 6;
	}
	
	@Override
	public boolean isRowClickable(int row) {
		return true;
	}
	
	@Override
	public Bundle getRowData(int row)
	{		
		Bundle result = new Bundle();
		// These literal keys equal TotalReport.CLIENT_ID, TotalReport.DATE and
		// TotalReport.IN_SERVICE_SCENARIO, so changing one side alone breaks the match.
		result.putInt("report_id", getReportType());
		
		SupervisorTotalReportItem item = _items.get(row);
		result.putInt("report_fid", item.fid);
		result.putLong("report_date", item.dateSV.getTime());
		result.putBoolean("report_service_scenario", true);		
		
		return result;
	}

	@Override
	public String getField(int row, int col) {
		SupervisorTotalReportItem item = _items.get(row);
		switch (col) {
		case 0:
			return item.torgpred;
		case 1:
			return item.client;
		case 2:
			return ToString.date(item.dateSV);
		case 3:
			return ToString.date(item.dateTP);
		case 4:
			return item.comment; 
		case 5:
			return String.valueOf(item.grade);
		default:
			return "";
		}
	}

	@Override
	public String getFieldHeader(int index) {
		// Zero marks an unknown column index and produces an empty header.
		int header = 0;
		
		switch(index) {
		case 0:
			header = R.string.report_super_total_torgpred;
			break;
		case 1:
			header = R.string.report_super_total_client;
			break;
		case 2:
			header = R.string.report_super_total_dateSV;
			break;
		case 3:
			header = R.string.report_super_total_dateTP;
			break;
		case 4:
			header = R.string.report_super_total_comment;
			break;
		case 5:
			header = R.string.report_super_total_grade;
			break;		
		default:
			break;		
		}
		
		return header != 0? _context.getString(header) : "";
	}

	@Override
	public void update(Bundle args) {
		loadData(args);
	}

	/**
	 * Each load creates a new mapper and list, so the rows of the previous load are replaced, not
	 * merged.
	 */
	private void loadData(Bundle args) {
		_items = new ArrayList<SupervisorTotalReportItem>();
		
		SupervisorTotalReportMapper mapper =
				new SupervisorTotalReportMapper(args);		
		
		PersistentFacade.getInstance().execQuery(mapper);
		
		_items = mapper.getData();
	}
	
	/**
	 * Plain row holder filled by the mapper; fid and dateSV are what getRowData passes on.
	 */
	public class SupervisorTotalReportItem extends ReportItem {
		public int fid;
		public Date dateSV;
		public Date dateTP;
		public String torgpred;
		public String client;
		public String comment;
		public String grade;
	}

}
