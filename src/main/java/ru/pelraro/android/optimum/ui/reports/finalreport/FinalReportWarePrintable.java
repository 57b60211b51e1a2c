/*
 * Adapts ware data to the printable table base. It picks a column set by mode and maps each column
 * ID to a value from the row's item. Column IDs are fixed constants, so the extended set simply
 * leaves out COPIES, while DATE_TIME and AMOUNT keep IDs 3 and 4.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.PrintableReportColumn;

public class FinalReportWarePrintable extends AbstractReportPrintableTable {
	private FinalReportWareData _data;
	
	private static final int DOC_NUMBER = 0;
	private static final int DOCUMENT = 1;
	private static final int COPIES = 2;
	private static final int DATE_TIME = 3;
	private static final int AMOUNT = 4;
	
	/**
	 * Same as the standard set but without the copies column.
	 */
	private static final PrintableReportColumn[] extModeColumns = {
		new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DOCUMENT, R.string.IDS_DOCUMENT, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(AMOUNT, R.string.IDS_AMOUNT_OF_U1, PrintableDataTypes.TypeFloat)
	};
	
	private static final PrintableReportColumn[] stdModeColumns = { 
		new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DOCUMENT, R.string.IDS_DOCUMENT, PrintableDataTypes.TypeString),
		new PrintableReportColumn(COPIES, R.string.IDS_COPIES, PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(AMOUNT, R.string.IDS_AMOUNT_OF_U1, PrintableDataTypes.TypeFloat)
	};
	
	public FinalReportWarePrintable(FinalReportWareData data, boolean extMode) {
		// The column set is chosen once, here; the row count still comes from the data on every
		// call.
		super(extMode ? extModeColumns : stdModeColumns);
		
		_data = data;
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}
	
	@Override
	protected Object getCellValue(int rowIndex, int columnID) {
		// Looks up the item on each call by row index, which must lie within the data's item
		// count.
		FinalReportWareItem item = _data.getItem(rowIndex);
		Object value;
		
		switch (columnID) {
		case DOC_NUMBER:
			value = item.orNumber;
			break;
		case DOCUMENT:
			value = item.orTypeName;
			break;
		case COPIES:
			// Boxed as an Integer to match the column's integer type.
			value = item.printCopiesCount;
			break;
		case DATE_TIME:
			value = item.orDate;
			break;
		case AMOUNT:
			// Printed as the absolute value, so a stored -150.0 prints as 150.0.
			value = Math.abs(item.orItemsAmount);
			break;
		default:
			// An unknown column ID gives an empty string.
			value = "";
			break;
		}
		
		return value;
	}
}
