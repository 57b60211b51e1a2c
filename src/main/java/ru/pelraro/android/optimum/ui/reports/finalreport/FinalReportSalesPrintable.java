/*
 * Turns one payment-type slice of FinalReportSalesData into a printable table. The constructor
 * picks a column set from the sales type and the report mode. getCellValue maps each column id to
 * a field of the document at that row, reading the client name and address from Persons where
 * needed. Rows come straight from the data's list for the chosen type, so the table shows
 * documents in query order.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.PrintableReportColumn;

public class FinalReportSalesPrintable extends AbstractReportPrintableTable {
	private FinalReportSalesData _data;
	private SalesTypes _type;

	/**
	 * These are column ids, not positions. The arrays below place them in their own order, and
	 * getCellValue switches on these ids.
	 */
	private static final int NUMBER = 0;
	private static final int DATE_TIME = 1;
	private static final int PRINT_TIME = 2;
	private static final int CLIENT_ADDRESS = 3;
	private static final int SALES_CONDITIONS = 4;
	private static final int CREDIT_TIME = 5;
	private static final int PAY_DATE = 6;
	private static final int PRICELIST = 7;
	private static final int DISTRIBUTION = 8;
	private static final int SUM_WITH_TAX = 9;
	private static final int CLIENT = 10;
	private static final int COPIES = 11;
	private static final int SUM_WITHOUT_TAX = 12;
	private static final int SHIPPING_TYPE = 13;

	/**
	 * The same columns as the extended layout, plus credit days and pay date, with some captions
	 * taken from other string resources.
	 */
	private static final PrintableReportColumn[] creditColumns = { new PrintableReportColumn(NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME, R.string.IDS_IN_CLIENT_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(PRINT_TIME, R.string.IDS_NAKL_PRINT_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT_ADDRESS, R.string.IDS_CLIENT_ADDRESS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_SALES_CONDITIONS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(CREDIT_TIME, R.string.IDS_CREDIT_TIME_DAYS, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(PAY_DATE, R.string.IDS_CREDIT_PAY_DATE, PrintableDataTypes.TypeString),
			new PrintableReportColumn(PRICELIST, R.string.IDS_PRICELIST, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DISTRIBUTION, R.string.IDS_DISTRIBUTION, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency) };

	/**
	 * Mode 0 layout: number, print copies, client, and sums both without and with tax.
	 */
	private static final PrintableReportColumn[] standardColumns = { new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(COPIES, R.string.IDS_COPIES, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_CONDITIONS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SUM_WITHOUT_TAX, R.string.IDS_WITHOUT_TAX, PrintableDataTypes.TypeCurrency),
			new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency), };

	/**
	 * The same as the standard layout, with a shipping type column after the client. The data
	 * fills shippingType only in all-payments mode.
	 */
	private static final PrintableReportColumn[] standardAllPaymentsColumns = {
			new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(COPIES, R.string.IDS_COPIES, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SHIPPING_TYPE, R.string.IDS_SHIPPING_TYPE, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_CONDITIONS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SUM_WITHOUT_TAX, R.string.IDS_WITHOUT_TAX, PrintableDataTypes.TypeCurrency),
			new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency), };

	private static final PrintableReportColumn[] extendedColumns = { new PrintableReportColumn(NUMBER, R.string.IDS_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME, R.string.IDS_IN_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(PRINT_TIME, R.string.IDS_PRINT_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT_ADDRESS, R.string.IDS_CLIENT_ADDRESS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SALES_CONDITIONS, R.string.IDS_SALES_CONDITIONS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(PRICELIST, R.string.IDS_PRICELIST, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DISTRIBUTION, R.string.IDS_DISTRIBUTION, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency) };

	/**
	 * The credit type wins over the mode. Other types follow option1044, and an unknown mode
	 * yields no columns at all.
	 */
	private static final PrintableReportColumn[] getColumnsSet(SalesTypes type, int option1044) {

		PrintableReportColumn[] columns;

		if (type == SalesTypes.SalesCredit) {
			columns = creditColumns;
		} else {

			switch (option1044) {

			case 0:
				columns = standardColumns;
				break;
			case 1:
				columns = extendedColumns;
				break;
			case 2:
				columns = standardAllPaymentsColumns;
				break;
			default:
				columns = new PrintableReportColumn[0];
			}

		}

		return columns;
	}

	public FinalReportSalesPrintable(FinalReportSalesData data, SalesTypes type, int option1044) {
		// Columns must be chosen before the base constructor runs, hence a static helper rather
		// than instance state.
		super(getColumnsSet(type, option1044));

		_data = data;
		_type = type;

	}

	@Override
	public int getRowCount() {
		return _data.getItemCount(_type);
	}

	@Override
	protected Object getCellValue(int row, int column) {

		// Row indexes the list for this table's sales type, so row must be below getRowCount.
		FinalReportSalesDocItem item = _data.getItem(_type, row);
		Object value;

		switch (column) {

		case NUMBER:
			value = item.orNumber;
			break;

		// The document date may already have been replaced by the matching visit's start time when
		// it was loaded.
		case DATE_TIME:
			value = item.orDate;
			break;

		case PRINT_TIME:
			value = item.printDate;
			break;

		// Joined with a bare comma: a short name Shop and an address Main St print as Shop,Main
		// St.
		case CLIENT_ADDRESS:
			Person client = Persons.getClient(item.clientID);
			value = client.getShortName() + "," + client.getAddress();
			break;

		case SALES_CONDITIONS:
			value = item.paymentName;
			break;

		// Primitive int and double fields are returned boxed as Integer and Double.
		case CREDIT_TIME:
			value = item.creditDays;
			break;

		case PAY_DATE:
			value = item.paymentDate;
			break;

		case PRICELIST:
			value = item.priceListName;
			break;

		// The number of query rows merged into this document.
		case DISTRIBUTION:
			value = item.posAmount;
			break;

		case SUM_WITH_TAX:
			value = item.orItemsSum;
			break;

		case CLIENT:
			client = Persons.getClient(item.clientID);
			value = client.getShortName();
			break;

		case COPIES:
			value = item.printCount;
			break;

		// The gross sum scaled by the tax share of the product on the document's first row,
		// rounded to currency.
		case SUM_WITHOUT_TAX:
			value = item.orItemsSumNoTax;
			break;

		// Null unless the data was loaded in all-payments mode.
		case SHIPPING_TYPE:
			value = item.shippingType;
			break;

		// An id not handled above prints as an empty string.
		default:
			value = "";

		}

		return value;

	}

}
