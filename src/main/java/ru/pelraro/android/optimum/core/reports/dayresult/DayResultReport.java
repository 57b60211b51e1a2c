/*
 * Shows day-result documents as a table. The first column is the document date, and the other
 * columns follow the sorted attribute list from DayResultData. update rebuilds that data object,
 * and every accessor reads from it, so a column c above zero maps to attribute index c minus one.
 * Every row is clickable, and getDetailsBundle supplies the document's id and agent id for it.
 */
package ru.pelraro.android.optimum.core.reports.dayresult;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.DocumentAttribute;

public class DayResultReport extends Report {

	private DayResultData _data;
	private Context _context;
	
	public DayResultReport(Context context, Bundle filters) {
		_context = context;
		update(filters);
	}
	
	@Override
	public void update(Bundle filters) {
		_data = new DayResultData(filters);
	}

	@Override
	public int getRowCount() {
		return _data.getReportData().size();
	}

	@Override
	public int getFieldCount() {
		// Adds one column for the date, so three attributes give four columns.
		return _data.getAttributes().size()+1;
	}

	@Override
	public String getField(int row, int column) {

		DayResultItem ditem = _data.getReportData().get(row);
		
		if (column == 0) {
			return ToString.date(ditem.getDate());
		}
		
		// For column 2, the attribute at index 1 supplies the id whose text is returned.
		int attrId = _data.getAttributes().get(column-1).id();
		return ditem.getValue(attrId);
	}
	
	@Override
	public String getFieldHeader(int columnId) {
		
		if (columnId == 0) {
			return _context.getString(R.string.ReportDateCaption);
		} else {
			DocumentAttribute attr = _data.getAttributes().get(columnId-1);
			return attr.getShortName();
		}
	}
	
	
	@Override
	public boolean isRowClickable(int row) {
		return true;
	}
	
	public Bundle getDetailsBundle(int row) {
		Bundle arguments = new Bundle();
		// Both parts of the id are stored under fixed keys, which whoever receives this bundle
		// must read.
		arguments.putSerializable("key_document_id",
				_data.getReportData().get(row).getDocumentID().id());
		arguments.putSerializable(
 				"key_document_fid",
 				_data.getReportData().get(row).getDocumentID().agentId());
 		return arguments;
	}
	
	public Date getLastDocumentDate() {
		// Returns null when there is no data or no rows; otherwise it returns the date of the
		// first row.
		if (_data == null || _data.getReportData() == null || 
				_data.getReportData().size() == 0) {
			return null;
		}
 		return _data.getReportData().get(0).getDate();
	}
	
	@Override
	public int getReportType() {
		return 998;
	}
	
	@Override
	public boolean isPrintable() {
		return false;
	}
	
}
