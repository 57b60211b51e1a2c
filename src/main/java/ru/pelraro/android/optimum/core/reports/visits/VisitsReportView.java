/*
 * Shows the visits report as a four-column table of date, client name, address and result. Rows
 * come from a VisitsReportData built from the filter arguments, and update rebuilds it with new
 * ones. Column indices in getField and getFieldHeader must match each other and the data's field
 * count of four.
 */
package ru.pelraro.android.optimum.core.reports.visits;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VisitsReportView extends Report{

	private Context _context;
	private VisitsReportData _data;
	
	public VisitsReportView(Context context, Bundle extra) {
		_context = context;
		
		loadData(extra);
	}

	public int getRowCount(){
		return _data.getRowCount();
	}
	public int getFieldCount() {
		return _data.getFieldCount();
	}
	
	public int getReportType(){
		return Attributes.Value.REPORT_VIZIT;
	}
	
	/**
	 * Any column index outside 0 to 3 falls through and returns an empty string.
	 */
	public String getField(int rowIndex, int columnIndex){

		VisitsReportItem item = _data.getItem(rowIndex);
		switch (columnIndex) {
			case 0:
				return ToString.date(item.getVisitDate());
			case 1:
				return item.getClientName();
			case 2:
				return item.getClientAddress();
			case 3:
				String result = item.getResult();
				// A null or empty result is shown as the not-visited text, so unvisited rows never
				// have a blank last column.
				return result == null || result.isEmpty() ? _context.getString(R.string.notVisited) : result;
			default:
				break;	
		}
		return "";		
	}
	
	public String getFieldHeader(int columnIndex){
		switch (columnIndex) {
			case 0:
				return _context.getString(R.string.report_visit_date);
			case 1:
				return _context.getString(R.string.report_routes_name);
			case 2:
				return _context.getString(R.string.report_routes_address);
			case 3:
				return _context.getString(R.string.correctness_activity_header);

			default:
				break;	
		}
		return "";
	}

	@Override
	public void update(Bundle args) {
		loadData(args);
	}

	/**
	 * Init report object
	 */
	private void loadData(Bundle args){
		_data = new VisitsReportData(_context, args);
		
	}

}
