/*
 * Presents ware data as an on-screen table with no row captions. Field indices are positional, so
 * in extended mode the copies field is dropped and date and amount move down to indices 2 and 3.
 * getField and getFieldHeader must keep the same layout for each mode, or values end up under the
 * wrong headers.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class FinalReportWareTable implements ITableDataSource {
	private FinalReportWareData _data;
	private boolean _extMode;
	
	public FinalReportWareTable(FinalReportWareData data, boolean extMode) {
		_data = data;
		_extMode = extMode;
	}
	
	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public String getRowCaption(int rowIndex) {
		return "";
	}

	@Override
	public String getRowCaptionHeader() {
		return "";
	}

	@Override
	public boolean isRowCaptionUsed() {
		return false;
	}

	@Override
	public int getFieldCount() {
		// for extended mode there is no copies field
		return (_extMode ? 4 : 5);
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		FinalReportWareItem item = _data.getItem(rowIndex);
		
		if (!_extMode) {
			switch (fieldIndex) {
			case 0:
				return item.orNumber;
			case 1:
				return item.orTypeName;
			case 2:
				return Integer.toString(item.printCopiesCount);
			case 3: 
				// Date is shown with short time formatting, not as the raw Date.
				return ToString.dateShortTime(item.orDate);
			case 4:
				// Shown as the absolute value, so -150.0 displays as the formatted 150.0.
				return ToString.amount(Math.abs(item.orItemsAmount));
			}
		} else {
			switch (fieldIndex) {
			case 0:
				return item.orNumber;
			case 1:
				return item.orTypeName;
			case 2: 
				return ToString.dateShortTime(item.orDate);
			case 3:
				return ToString.amount(Math.abs(item.orItemsAmount));
			}
		}
		
		// Indices outside the mode's range fall through to an empty string.
		return "";
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		OptimumApplication app = OptimumApplication.app();
		if (!_extMode) {
			switch (fieldIndex) {
			case 0:
				// The on-screen headers use IDS_NUMBER and IDS_DATE, while the printout uses
				// IDS_DOC_NUMBER and IDS_DATE_TIME.
				return app.getString(R.string.IDS_NUMBER);
			case 1:
				return app.getString(R.string.IDS_DOCUMENT);
			case 2:
				return app.getString(R.string.IDS_COPIES);
			case 3: 
				return app.getString(R.string.IDS_DATE);
			case 4:
				return app.getString(R.string.IDS_AMOUNT);
			}
		} else {
			switch (fieldIndex) {
			case 0:
				return app.getString(R.string.IDS_NUMBER);
			case 1:
				return app.getString(R.string.IDS_DOCUMENT);
			case 2: 
				return app.getString(R.string.IDS_DATE);
			case 3:
				return app.getString(R.string.IDS_AMOUNT);
			}
		}
		
		return "";
	}

}
