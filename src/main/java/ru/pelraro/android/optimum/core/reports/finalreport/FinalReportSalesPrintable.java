/*
 * Supplies the printable form of one sales section of the final report. A column set is picked
 * from the sales type and report option, and each cell is read from FinalReportSalesData for the
 * stored sales type. Every column set is built from the integer constants below, and getCellValue
 * switches on the same constants. A column's identifier, not its position in the set, therefore
 * selects its value. Cells are returned as the item's own field values, and each column declares
 * the data type that describes them.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public class FinalReportSalesPrintable extends AbstractReportPrintableTable 
{
	/**
	 * Column identifiers shared by all four column sets and by getCellValue. A constant may appear
	 * in several sets, and its value need not match the column's position: CLIENT is 10 but is the
	 * fourth standard column.
	 */
	private final static int NUMBER = 0; 
	private final static int DATE_TIME = 1;
	private final static int PRINT_TIME = 2;
	private final static int CLIENT_ADDRESS = 3;
	private final static int SALES_CONDITIONS = 4;
	private final static int CREDIT_TIME = 5;
	private final static int PAY_DATE = 6;
	private final static int PRICELIST = 7;
	private final static int DISTRIBUTION = 8;
	private final static int SUM_WITH_TAX = 9;
	private final static int CLIENT = 10;
	private final static int COPIES = 11;
	private final static int SUM_WITHOUT_TAX = 12;
	private final static int SHIPPING_TYPE = 13;
		
	/**
	 * Used for the credit sales type whatever the report option. Its ten columns include the
	 * credit term in days and the pay date.
	 */
	private static final PrintableReportColumn[] creditColumns = {
		new PrintableReportColumn(NUMBER,         R.string.IDS_DOC_NUMBER,      PrintableDataTypes.TypeString),
		new PrintableReportColumn(DATE_TIME,      R.string.IDS_IN_CLIENT_TIME,  PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(PRINT_TIME,     R.string.IDS_NAKL_PRINT_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT_ADDRESS, R.string.IDS_CLIENT_ADDRESS,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_SALES_CONDITIONS,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(CREDIT_TIME, R.string.IDS_CREDIT_TIME_DAYS,  PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(PAY_DATE, R.string.IDS_CREDIT_PAY_DATE,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(PRICELIST, R.string.IDS_PRICELIST,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(DISTRIBUTION, R.string.IDS_DISTRIBUTION,  PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX,  PrintableDataTypes.TypeCurrency),
	};
	
	/**
	 * Report option 0: seven columns, with copy count and sums with and without tax.
	 */
	private static final PrintableReportColumn[] standardColumns = {
		new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(COPIES, R.string.IDS_COPIES,  PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME,  PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_CONDITIONS, PrintableDataTypes.TypeString),
		new PrintableReportColumn(SUM_WITHOUT_TAX, R.string.IDS_WITHOUT_TAX,  PrintableDataTypes.TypeCurrency),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX,  PrintableDataTypes.TypeCurrency),
	};
	
	/**
	 * Report option 2: the standard set plus a shipping type column between client and conditions.
	 */
	private static final PrintableReportColumn[] standardAllPaymentsColumns = {
		new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(COPIES, R.string.IDS_COPIES,  PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME,  PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(SHIPPING_TYPE, R.string.IDS_SHIPPING_TYPE,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_CONDITIONS, PrintableDataTypes.TypeString),
		new PrintableReportColumn(SUM_WITHOUT_TAX, R.string.IDS_WITHOUT_TAX,  PrintableDataTypes.TypeCurrency),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX,  PrintableDataTypes.TypeCurrency),
	};
	
	/**
	 * Report option 1: in and print times, client with address, price list and distribution, and
	 * only the tax-inclusive sum.
	 */
	private static final PrintableReportColumn[] extendedColumns = {
		new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(DATE_TIME, R.string.IDS_IN_TIME,  PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(PRINT_TIME, R.string.IDS_PRINT_TIME, PrintableDataTypes.TypeDateTime),
		new PrintableReportColumn(CLIENT_ADDRESS, R.string.IDS_CLIENT_ADDRESS,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_SALES_CONDITIONS,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(PRICELIST, R.string.IDS_PRICELIST,  PrintableDataTypes.TypeString),
		new PrintableReportColumn(DISTRIBUTION, R.string.IDS_DISTRIBUTION,  PrintableDataTypes.TypeInteger),
		new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX,  PrintableDataTypes.TypeCurrency),
	};
	
	/**
	 * Source of rows; every row count and cell lookup goes through it, filtered by _type.
	 */
	private FinalReportSalesData _data;
	private SalesTypes _type;
		
	/**
	 * Static so that it can run inside the constructor's super call. The credit check comes first,
	 * so SalesCredit with option 1 still gets creditColumns. A non-credit type with an option
	 * other than 0, 1 or 2 gets an empty array, which means no columns.
	 */
	private static final PrintableReportColumn[] getColumnsSet(
		SalesTypes type, 
		int reportType
	) {
		if (type == SalesTypes.SalesCredit) {
			return creditColumns;
		}
		
		// 0 - standard, 1 - extended, 2 - standard with all payment types
		switch (reportType) {
		case 0:
			return standardColumns;
		case 1:
			return extendedColumns;
		case 2:
			return standardAllPaymentsColumns;
		default:
			return new PrintableReportColumn[0];
		}
	}
	
	public FinalReportSalesPrintable(Context context, FinalReportSalesData data, 
		SalesTypes type, int reportType)
	{
		super(context, getColumnsSet(type, reportType));
		_data = data;
		_type = type;
	}

	@Override
	public int getRowCount() {
		// Counts only the items of this sales type.
		return _data.getItemCount(_type);
	}

	@Override
	protected Object getCellValue(int row, int column) {
		// The item is fetched again for every cell, so a row of eight columns makes eight getItem
		// calls with the same row index.
		FinalReportSalesDocItem item = _data.getItem(_type, row);
		
		switch (column) {
		case NUMBER:
			return item.orNumber;
		case DATE_TIME:
			return item.orDate;
		case PRINT_TIME:
			return item.printDate;
		case CLIENT_ADDRESS:
			// Looks the client up by ID on each call and joins name and address with a bare comma,
			// giving "name,address" with no space.
			Person p = Persons.getClient(item.clientID);
			return p.name() + "," + p.getAddress();
		case SALES_CONDITIONS:
			return item.paymentName;
		case CREDIT_TIME:
			return item.creditDays;
		case PAY_DATE:
			return item.paymentDate;
		case PRICELIST:
			return item.priceListName;
		case DISTRIBUTION:
			return item.posAmount;
		case CLIENT:
			return Persons.getClient(item.clientID).name();
		case COPIES:
			return item.printCount;
		case SUM_WITH_TAX:
			return item.orItemsSum;
		case SUM_WITHOUT_TAX:
			return item.orItemsSumNoTax;
		case SHIPPING_TYPE:
			return item.shippingType;
		}
		// A column identifier without a case prints as an empty string.
		return "";
	}
}
