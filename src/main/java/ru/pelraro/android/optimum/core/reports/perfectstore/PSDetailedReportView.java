/*
 * Adapts PSDetailedReportData to the Report interface. Every table query is passed on to the data
 * object, and the diff icon is exposed as the field icon. The data is built on the first update,
 * and each later update reloads that same instance with new filter values. The context must be
 * stored before update runs, because the first update passes it to the constructor.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSDetailedReportView extends Report {

	private PSDetailedReportData _data;
	private Context _context;
	
	public PSDetailedReportView(Context context, Bundle filterData) {
		super();
		_context = context;
		update(filterData);
	}

	@Override
	public void update(Bundle filterData) {
		// The constructor already reloads, so update is called on an existing instance only from
		// the second call on.
		if (_data == null)
			_data = new PSDetailedReportData(_context, filterData);
		else
			_data.update(filterData);
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() {
		return _data.getFieldCount();
	}

	@Override
	public String getField(int row, int col) {
		return _data.getField(row, col);
	}

	@Override
	public String getFieldHeader(int col) {
		return _data.getFieldHeader(col);
	}
	
	@Override
	public int getHeaderRows() {
		return _data.getHeaderRows();
	}

	@Override
	public int getFieldCountForHeader(int headerRow) {
		return _data.getFieldCountForHeader(headerRow);
	}

	@Override
	public int getHeaderVerticalSpan(int headerRow, int headerCol) {
		return _data.getHeaderVerticalSpan(headerRow, headerCol);
	}

	@Override
	public int getHeaderHorizontalSpan(int headerRow, int headerCol) {
		return _data.getHeaderHorizontalSpan(headerRow, headerCol);
	}

	@Override
	public int isFieldSummary(int row, int col) {
		return _data.isFieldSummary(row, col);
	}

	@Override
	public int getFieldIcon(int row, int col) {
		// The icon shows whether this visit's value rose, fell or stayed equal against the
		// previous visit.
		return _data.getDiffIcon(row, col);
	}
	
	@Override
	public String getError() {
		return _data.getError();
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_PERFECT_STORE_DETAIL;
	}

}
