/*
 * Presents FinalReportWareData items as a table source with five columns (number, document type,
 * copies, date, absolute amount), or four when extMode is true, which drops the copies column.
 * getFieldCount, getField and getFieldHeader branch on the same flag, so column indices and
 * headers stay aligned. The row count is the data's item count, and row captions are empty.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;

public class FinalReportWareTable implements ITableDataSource {

	private FinalReportWareData _data;
	private boolean _extMode;
	private Context _context;
	
	public FinalReportWareTable(Context context, FinalReportWareData data, boolean extMode) {
		_data = data;
		_extMode = extMode;
		_context =context;
	}

	@Override
	public String getRowCaption(int row) {
		return "";
	}

	@Override
	public int getFieldCount() {
		// Extended mode has one column fewer: true gives 4 and false gives 5.
		return _extMode ? 4 : 5;
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public String getField(int row, int field) {
		
		FinalReportWareItem item = _data.getItem(row);
		
		if (!_extMode) {
			switch (field) {
			case 0: return item.orNumber;
			case 1: return item.orTypeName;
			case 2: return Integer.toString(item.printCopiesCount);			
			case 3: return ToString.dateTimeShort(item.orDate);
			// The sign is dropped before formatting, so an amount of -150 is shown the same as
			// 150.
			case 4: return ToString.amount(Math.abs(item.orItemsAmount));
			}
		} else {
			switch (field) {
			case 0: return item.orNumber;
			case 1: return item.orTypeName;
			case 2: return ToString.dateTimeShort(item.orDate);
			case 3: return ToString.amount(Math.abs(item.orItemsAmount));			
			}
		}
		// A field index past the last column of the active layout yields an empty cell.
		return "";		
	}

	@Override
	public String getFieldHeader(int field) {
		
		if (!_extMode) {
			switch (field) {
			case 0: return _context.getString(R.string.IDS_NUMBER);
			case 1: return _context.getString(R.string.IDS_DOCUMENT);
			case 2: return _context.getString(R.string.IDS_COPIES);
			case 3: return _context.getString(R.string.IDS_DATE);
			case 4: return _context.getString(R.string.IDS_AMOUNT);
			}
		} else {
			switch (field) {
			case 0: return _context.getString(R.string.IDS_NUMBER);
			case 1: return _context.getString(R.string.IDS_DOCUMENT);
			case 2: return _context.getString(R.string.IDS_DATE);
			case 3: return _context.getString(R.string.IDS_AMOUNT);			
			}
		}
		return "";		
	}

}
