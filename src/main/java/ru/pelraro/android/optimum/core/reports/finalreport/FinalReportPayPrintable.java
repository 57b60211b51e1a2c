/*
 * Adapts the loaded payment data to a printable table, choosing one of two column layouts at
 * construction and answering cell requests by row and column id. Each PrintableReportColumn pairs
 * a column id with a header string and a print type. The order of the array sets the printed
 * column order, while the id is what getCellValue switches on. The all-payments layout adds
 * SHIPPING_TYPE between CLIENT and SUM, and rows come straight from FinalReportPayData by index.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public class FinalReportPayPrintable extends AbstractReportPrintableTable {

	/**
	 * These ids are keys, not positions: SUM is 4 but is the sixth printed column in the
	 * all-payments layout.
	 */
	private static final int DOC_MASTER_NUMBER = 0;
	private static final int DOC_NUMBER = 1;
	private static final int DATE_TIME = 2;
	private static final int CLIENT = 3;
	private static final int SUM = 4;
	private static final int SHIPPING_TYPE = 5;

	private static final PrintableReportColumn[] stdModeColumns = {
		new PrintableReportColumn(
			DOC_MASTER_NUMBER, 
			R.string.IDS_PAYED_DOC_SHORT, 
			PrintableDataTypes.TypeString),
	
		new PrintableReportColumn(
			DOC_NUMBER, 
			R.string.IDS_DOC_NUMBER, 
			PrintableDataTypes.TypeString),
	
		new PrintableReportColumn(
			DATE_TIME, 
			R.string.IDS_DATE_TIME, 
			PrintableDataTypes.TypeDateTime),
	
		new PrintableReportColumn(
			CLIENT, 
			R.string.IDS_CLIENT, 
			PrintableDataTypes.TypeString),
	
		new PrintableReportColumn(
			SUM, 
			R.string.IDS_SUM, 
			PrintableDataTypes.TypeCurrency),
	};
	
	private static final PrintableReportColumn[] allPaymentsModeColumns = {
		new PrintableReportColumn(
			DOC_MASTER_NUMBER, 
			R.string.IDS_PAYED_DOC_SHORT, 
			PrintableDataTypes.TypeString),

		new PrintableReportColumn(
			DOC_NUMBER, 
			R.string.IDS_DOC_NUMBER, 
			PrintableDataTypes.TypeString),

		new PrintableReportColumn(
			DATE_TIME, 
			R.string.IDS_DATE_TIME, 
			PrintableDataTypes.TypeDateTime),

		new PrintableReportColumn(
			CLIENT, 
			R.string.IDS_CLIENT, 
			PrintableDataTypes.TypeString),

		new PrintableReportColumn(
			SHIPPING_TYPE, 
			R.string.IDS_SHIPPING_TYPE, 
			PrintableDataTypes.TypeString),

		new PrintableReportColumn(
			SUM, 
			R.string.IDS_SUM, 
			PrintableDataTypes.TypeCurrency),
	};

	private FinalReportPayData _data;

	public FinalReportPayPrintable(Context context, FinalReportPayData data,
			boolean extendedMode) {
		// When extendedMode is true the six-column layout is used. FinalReportPrintable passes
		// true only for its all-payments option.
		super(context, extendedMode ? allPaymentsModeColumns : stdModeColumns);
		_data = data;
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	protected Object getCellValue(int rowIndex, int columnIndex) {
		FinalReportPayDocItem item = _data.getItem(rowIndex);

		switch (columnIndex) {
		case DOC_MASTER_NUMBER:
			return item.orMasterNumber;
		case DOC_NUMBER:
			return item.orNumber;
		case DATE_TIME:
			return item.orDate;
		case CLIENT:
			// The client is looked up on every cell request, and an unknown client id prints as an
			// empty string.
			Person p = Persons.getClient(item.clientID);
			return p != null ? p.name() : "";
		case SUM:
			return item.orItemsSum;
		case SHIPPING_TYPE:
			return item.shippingType;
		// Column ids not handled above give an empty cell.
		default:
			return "";
		}

	}
}
