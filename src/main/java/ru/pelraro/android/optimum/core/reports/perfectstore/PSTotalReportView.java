/*
 * Adapts PSTotalReportData to the Report interface by passing row, field, header, icon, span,
 * error and click queries straight to the data object. Sorting by header and building the bundle
 * for a detailed report are delegated the same way. The data object is created on the first
 * update, which the constructor calls, and later updates hand it the new options instead of
 * replacing it.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSTotalReportView extends Report {

	private PSTotalReportData _data;
	private Context _context;
	
	public PSTotalReportView(Context context, Bundle options) {
		// Must be set before update, because the first update builds PSTotalReportData from this
		// context.
		_context = context;
		update(options);
	}

	@Override
	public void update(Bundle options) {
		if (_data == null) {
			_data = new PSTotalReportData(_context, options);
		} else {
			_data.update(options);
		}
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
	public int getFieldIcon(int itemIndex, int fieldIndex) {
		return _data.getDiffIcon(itemIndex, fieldIndex);
	}

	@Override
	public int getHeaderIcon(int index) {
		return _data.getHeaderIcon(index);
	}

	@Override
	public String getError() {
		return _data.getError();
	}

	@Override
	public String getField(int itemIndex, int fieldIndex) {
		return _data.getField(itemIndex, fieldIndex);
	}

	@Override
	public int getReportType() {
		// Only the report type is answered here rather than by the data object.
		return Attributes.Value.REPORT_PERFECT_STORE_TOTAL;
	}

	@Override
	public String getFieldHeader(int index) {
		return _data.getFieldHeader(index);
	}

	@Override
	public int getHeaderRows() {
		return _data.getHeaderRows();
	}

	@Override
	public int getFieldCountForHeader(int rowIndex) {
		return _data.getFieldCountForHeader(rowIndex);
	}

	@Override
	public int getHeaderVerticalSpan(int rowIndex, int colIndex) {
		return _data.getHeaderVerticalSpan(rowIndex, colIndex);
	}

	@Override
	public int getHeaderHorizontalSpan(int rowIndex, int colIndex) {
		return _data.getHeaderHorizontalSpan(rowIndex, colIndex);
	}

	@Override
	public int isFieldSummary(int itemIndex, int fieldIndex) {
		return _data.isFieldSummary(itemIndex, fieldIndex);
	}
	
	@Override
	public boolean isHeaderClickable(int index) {
		return _data.isHeaderClickable(index);
	}
	
	public void sortByHeader(int index) {
		_data.sortByHeader(index);
	}
	
	public Bundle getDataForDetailed(int index) {
		return _data.getDataForDetailed(index);
	}
	
	@Override
	public boolean isRowClickable(int index) {
		return _data.isRowClickable(index);
	}
}
