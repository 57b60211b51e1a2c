/*
 * Supplies cell values for printing the deleted orders report from FinalReportDelData. The
 * constructor picks one of two column sets, nine columns in extended mode or four in standard, and
 * passes it to the base printable table. getCellValue fetches the item for the row and switches on
 * the column id constants to return a raw value. Each column also declares a data type and a title
 * resource next to its id.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public class FinalReportDelPrintable extends AbstractReportPrintableTable
{
	/**
	 * The ids are keys that getCellValue matches, not positions: 0 to 8 are the extended columns
	 * in order, and CLIENT, 9, is used only by standard mode.
	 */
	private final static int DOC_NUMBER = 0;
	
	private final static int NAKL_DELETE_TIME = 3;
	private final static int NAKL_PRINT_TIME = 2;
	private final static int CLIENT_ADDRESS = 4;
	private final static int CLIENT = 9;
	private final static int SALES_CONDITIONS = 5;
	private final static int PRICELIST = 6;
	private final static int DISTRIBUTION = 7;
	private final static int DATE_TIME = 1;
	private final static int SUM_WITH_TAX = 8; 
	
	private FinalReportDelData _data;
	
	/**
	 * The array order sets the printed column order, here the same as id order 0 to 8.
	 */
	private final static PrintableReportColumn[] extModeColumns = {
		new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_IN_CLIENT_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(NAKL_PRINT_TIME, R.string.IDS_NAKL_PRINT_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(NAKL_DELETE_TIME, R.string.IDS_NAKL_DELETE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT_ADDRESS, R.string.IDS_CLIENT_ADDRESS, PrintableDataTypes.TypeString),
		new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_SALES_CONDITIONS, PrintableDataTypes.TypeString),
		new PrintableReportColumn(PRICELIST, R.string.IDS_PRICELIST, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DISTRIBUTION, R.string.IDS_DISTRIBUTION, PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency)
	};
	
	/**
	 * Standard mode prints number, date, client name and sum, reusing the SUM_WITH_TAX id under a
	 * plain sum title.
	 */
	private final static PrintableReportColumn[] stdModeColumns = {
		new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM, PrintableDataTypes.TypeCurrency)
	};

	public FinalReportDelPrintable(Context context, FinalReportDelData data, boolean extMode)
	{
		super(context, extMode ? extModeColumns : stdModeColumns);
		_data = data;
	}
	
	@Override
	public int getRowCount()
	{
		return _data.getItemCount();
	}
	
	@Override
	protected Object getCellValue(int row, int col)
	{
		FinalReportDelDocItem item = _data.getItem(row);
		
		// Cases match the id constants above, and each returns the raw field, so dates and numbers
		// are not turned into text here.
		switch (col)
		{
		case DOC_NUMBER: return item.orNumber;
		case DATE_TIME: return item.orDate;
		case NAKL_PRINT_TIME: return item.printDate;
		case NAKL_DELETE_TIME: return item.delDate;
		case CLIENT_ADDRESS: 
			// The client name and address are joined with a comma, as in the extended on-screen
			// table.
			Person addrsClient = Persons.getClient(item.clientID);
			return addrsClient.name() + ", " + addrsClient.getAddress();
		case SALES_CONDITIONS: return item.paymentName;
		case PRICELIST: return item.priceListName;
		// Distribution is the number of query rows merged into this order.
		case DISTRIBUTION: return item.posAmount;
		case SUM_WITH_TAX: return item.orItemsSum;
		case CLIENT: return Persons.getClient(item.clientID).name();
		}
		
		// An id with no case gives empty text.
		return "";
	}
}
