/*
 * Shows, for one client picked by fid and one date, a three-column table of document types with
 * their index values and percentage results, and gives a drill-down bundle for each row. The
 * constructor reads the bundle, resolves the agent and the client, builds the header text once and
 * then calls loadData. loadData runs the inner mapper through PersistentFacade and replaces _items
 * with its rows. update reruns only loadData, so the header keeps the values from construction.
 * Rows whose result column came back null are marked unchecked and cannot be clicked.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.ReportHTMLBuilder;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class SupervisorTotalClientReport extends AbstractReport {
	private Context _context;
	public static final int REPORT_ID = 1401;
	private ArrayList<SupervisorTotalClientReportItem> _items;
	private Date _date;
	private Date _dateTP;
	private String _nameTP;
	private Person _agent;
	private Person _client;
	private String _header;
	private int _fid;
	/**
	 * Separator handed to the query builder and used by handleRecord to split columns 1 and 2 back
	 * into arrays; split treats it as a regex, and these two characters carry no special regex
	 * meaning.
	 */
	private static final String DIVIDER = "::";
	private Boolean _hideUpButton;
	private Boolean _isServiceScenario;

	public SupervisorTotalClientReport(Context context, Bundle params) {
		_context = context;
		_fid = params.getInt("report_fid", -1);
		long timeFilterStart = params.getLong("report_date", -1);
		// A missing or non-positive report_date falls back to the current time.
		_date = timeFilterStart > 0 ? new Date(timeFilterStart) : new Date();
		_hideUpButton = params.getBoolean("report_hide_up_button", false);
		_isServiceScenario = params.getBoolean("report_service_scenario", false);
		// With no report_torgpred_date in the bundle, getLong returns 0, so the epoch becomes the
		// date shown in the header.
		_dateTP = new Date(params.getLong("report_torgpred_date"));
		_nameTP = params.getString("report_torgpred_name");
		_items = new ArrayList<SupervisorTotalClientReportItem>();
		_agent = Persons.getAgent();
		_client = Persons.getClient(_fid);
		// The header has to be built after _agent and _client are set, because it reads both
		// names.
		_header = generateHeader();
		loadData();
	}

	private String generateHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append(_context.getString(R.string.report_total_header_3,
				_client.name()));
		sb.append("\n");
		sb.append(_context.getString(R.string.report_total_header_2,
				ToString.date(_date), _agent.name(), ToString.date(_dateTP), _nameTP));
		return sb.toString();
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public boolean isRowClickable(int row) {
		// Only rows whose result column was non-null are clickable; handleRecord sets the flag.
		return _items.get(row).isChecked;
	}

	@Override
	public String getField(int row, int column) {
		SupervisorTotalClientReportItem item = _items.get(row);
		switch (column) {
		case 0:
			return item.docType;
		case 1:
			// Columns 1 and 2 hold arrays split in handleRecord and are passed through
			// putArrayToHTML.
			return ReportHTMLBuilder.putArrayToHTML(Arrays
					.asList(item.indexMerch));
		case 2:
			return ReportHTMLBuilder.putArrayToHTML(Arrays.asList(item.result));
		}
		return "";
	}

	@Override
	public boolean hasUpReport() {
		if (_hideUpButton){
			return false;
		}
		else {
			return true;	
		}
	}
	
	@Override
	public String getFieldHeader(int column) {
		int resId = 0;
		switch (column) {
		case 0:
			resId = R.string.report_total_client_doctype;
			break;
		case 1:
			resId = R.string.report_total_client_index;
			break;
		case 2:
			resId = R.string.report_total_client_result;
			break;
		}
		// An unknown column index leaves resId at 0 and yields an empty header.
		return resId == 0 ? "" : _context.getString(resId);
	}

	@Override
	public int getReportType() {
		return REPORT_ID;
	}

	@Override
	public String getReportStatus() {
		return _header;
	}

	@Override
	public void update(Bundle params) {
		// Reloads rows with the fields set at construction; params is ignored and the header is
		// not rebuilt.
		loadData();
	}

	@Override
	public int getFieldCount() {
		return 3;
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public IPrintableReport getPrintable(Bundle params) {
		return null;
	}

	private void loadData() {
		// A new mapper per load starts with an empty list and builds its query from the current
		// _fid, _date and _isServiceScenario.
		SupervisorTotalClientReportMapper mapper = new SupervisorTotalClientReportMapper();
		PersistentFacade.getInstance().execQuery(mapper);
		_items = mapper.getData();
	}

	private class SupervisorTotalClientReportItem extends ReportItem {
		public String docType;
		public int docTypeID;
		public String[] indexMerch;
		public String[] result;
		public boolean isChecked;
	}

	private class SupervisorTotalClientReportMapper extends QueryMapper {
		private DbOperation dbo;
		private ArrayList<SupervisorTotalClientReportItem> list;

		public SupervisorTotalClientReportMapper() {
			list = new ArrayList<SupervisorTotalClientReport.SupervisorTotalClientReportItem>();
			dbo = DbOperations.getSupervisorTotalClientReport(_fid, _date, DIVIDER, _isServiceScenario);
		}

		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			String noData = _context.getString(R.string.no_data);
			String noChecked = _context.getString(R.string.no_checked);

			SupervisorTotalClientReportItem item = new SupervisorTotalClientReportItem();
			int index = 0;
			item.docType = cursor.getString(index++);
			item.indexMerch = cursor.getString(index++).split(DIVIDER);
			// A null result column means nothing was checked, so the row shows the no_checked text
			// and cannot be clicked.
			if (cursor.getString(index) == null) {
				item.result = new String[1];
				item.result[0] = noChecked;
				item.isChecked = false;
			} else {
				item.result = cursor.getString(index).split(DIVIDER);
				if (item.result != null) {
					// Each part is trimmed, empty parts show the no_data text and the others get a
					// percent sign, so " 80:: ::95" becomes "80%", the no_data text and "95%".
					for (int i = 0; i < item.result.length; i++) {
						item.result[i] = item.result[i].trim();
						item.result[i] = item.result[i].length() == 0 ? noData
								: item.result[i] + "%";
					}
				}
				item.isChecked = true;
			}
			// Advances past column 2 in both branches, so docTypeID is read from column 3.
			index++;
			item.docTypeID = cursor.getInt(index++);
			
			list.add(item);
			return true;
		}

		public ArrayList<SupervisorTotalClientReportItem> getData() {
			return list;
		}
	}

	@Override
	public Bundle getRowData(int row) {
		Bundle bundle = new Bundle();
		// The drill-down bundle repeats this report's id, client fid, date, agent date and agent
		// name, and adds the row's docTypeID under report_doctype.
		bundle.putInt("report_id", getReportType());
		SupervisorTotalClientReportItem item = _items.get(row);
		bundle.putInt("report_fid", _fid);
		bundle.putLong("report_date", _date.getTime());
		bundle.putLong("report_torgpred_date", _dateTP.getTime());
		bundle.putString("report_torgpred_name", _nameTP);
		bundle.putInt("report_doctype", item.docTypeID);
		return bundle;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
}
