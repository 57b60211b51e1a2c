/*
 * Lays out the ware document list for printing, one row per loaded document. The constructor picks
 * a column set by mode: extended mode leaves out the copies column, and standard mode includes it.
 * getCellValue reads the item for the row and returns a typed value for the column, which the
 * column definition declares as a string, integer, date-time or float.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public class FinalReportWarePrintable extends AbstractReportPrintableTable {
	private static final int DOC_NUMBER = 0;
	private static final int DOCUMENT = 1;
	private static final int COPIES = 2;
	private static final int DATE_TIME = 3;
	private static final int AMOUNT = 4;

	/**
	 * The column ids keep their values even without COPIES, so DATE_TIME stays 3 and does not
	 * shift to 2.
	 */
	private static final PrintableReportColumn[] extModeColumns = {
		new PrintableReportColumn (DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn (DOCUMENT, R.string.IDS_DOCUMENT, PrintableDataTypes.TypeString),
		new PrintableReportColumn (DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn (AMOUNT, R.string.IDS_AMOUNT_OF_U1, PrintableDataTypes.TypeFloat),
	};
	
	private static final PrintableReportColumn[] stdModeColumns = {
		new PrintableReportColumn (DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn (DOCUMENT, R.string.IDS_DOCUMENT, PrintableDataTypes.TypeString),
		new PrintableReportColumn (COPIES, R.string.IDS_COPIES, PrintableDataTypes.TypeInteger),
		new PrintableReportColumn (DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn (AMOUNT, R.string.IDS_AMOUNT_OF_U1, PrintableDataTypes.TypeFloat),
	};
	
	private FinalReportWareData _data;
	
	public FinalReportWarePrintable(Context context, FinalReportWareData data, boolean extMode) {
		super(context, extMode ? extModeColumns : stdModeColumns);
		_data = data;
	}

	@Override
	public int getRowCount() {
		// Prints one row per item loaded by the data object, so an empty result prints no rows.
		return _data.getItemCount();
	}

	@Override
	protected Object getCellValue(int row, int column) {
		FinalReportWareItem item = _data.getItem(row);
		
		switch (column) {
		case DOC_NUMBER:			
			return item.orNumber;			
		case DOCUMENT:			
			return item.orTypeName;
		case COPIES:
			return item.printCopiesCount;			
		case DATE_TIME:			
			return item.orDate;			
		case AMOUNT:			
			// Printed amounts have no sign, so -150.0 and 150.0 both print as 150.0.
			return Math.abs(item.orItemsAmount);			
		}
		return "";
	}
}
