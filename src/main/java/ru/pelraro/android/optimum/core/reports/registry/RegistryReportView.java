/*
 * Shows the registry report on screen and creates its printable form. The constructor loads column
 * titles from a string array and calls update, which replaces _data with a fresh
 * RegistryReportData built from the DatePeriod in the bundle. Later reads and getPrintable all use
 * that latest data.
 */
package ru.pelraro.android.optimum.core.reports.registry;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RegistryReportView extends Report{

	private RegistryReportData _data;
	private Context _context;
	private final String[] _columns;
		
	public RegistryReportView(Context context, Bundle params){
		_context = context;
		_columns = _context.getResources().getStringArray(R.array.registry_report_columns);
		update(params);
	}
	
	@Override
	public IPrintableReport getPrintable(Bundle params) {
		// The bundle is ignored; the printable wraps the data loaded by the last update.
		return new RegistryReportPrintable(_context, _context.getString(R.string.REPORT_REGISTRY_REPORT), _data);
	}

	@Override
	public void update(Bundle params) {
		DatePeriod period= null;
		Date startDate = null;
		Date endDate = null;
		
		if (params.containsKey(RegistryReportFilter.KEY_DATE_PERIOD)) {
			period = (DatePeriod) params
					.getSerializable(RegistryReportFilter.KEY_DATE_PERIOD);
		}
		
		// A missing key or a null period gives null start and end dates, which RegistryReportData
		// passes to its query as they are.
		startDate = (period != null) ? period.getStart() : null;
		endDate = (period != null) ? period.getEnd() : null;
		
		_data = new RegistryReportData(startDate, endDate);
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}
	
	@Override
	public int getFieldCount() {
		return _columns.length;
	}

	@Override
	public String getField(int row, int column) {
		RegistryReportItem item = _data.getItem(row);

		// Only indices 0 to 4 have values; any further column from the title array shows an empty
		// string.
		switch (column) {
		case 0:
			return ToString.date(item.date);
		case 1:
			return item.client;
		case 2:
			return item.address;
		case 3:
			return ToString.amount(item.debtSum);
		case 4:
			return ToString.amount(item.docSum);
		default:
			break;
		}
		return "";
	}

	@Override
	public String getFieldHeader(int field) {
		return _columns[field];
	}

	@Override
	public String getRowCaption(int row) {
		// The document id is shown as the row caption rather than as a column.
		return _data.getItem(row).docId;
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_REGISTRY_REPORT;
	}
	
	@Override
	public boolean isPrintable() {
		return true;
	}

}
