/*
 * Feeds FinalReportPayData to the printable report table. The constructor chooses the standard
 * column set or the all-payments set, and the all-payments set adds a shipping type column before
 * the sum. The base class asks for cells by column ID, and getCellValue maps each ID to a field of
 * the payment at that row.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.PrintableReportColumn;

public class FinalReportPayPrintable extends AbstractReportPrintableTable
{
	/**
	 * These are column IDs, not print positions. In the all-payments set SHIPPING_TYPE (5) is
	 * printed before SUM (4), because the array order decides the layout.
	 */
	private static final int DOC_MASTER_NUMBER = 0;
	private static final int DOC_NUMBER        = 1;
	private static final int DATE_TIME         = 2;
	private static final int CLIENT            = 3;
	private static final int SUM               = 4;
	private static final int SHIPPING_TYPE     = 5;
	
	// столбцы для простого режима
	private static final PrintableReportColumn[] stdModeColumns = 
		{	new PrintableReportColumn(DOC_MASTER_NUMBER, R.string.IDS_PAYED_DOC_SHORT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME,  R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT,     R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SUM,        R.string.IDS_SUM, PrintableDataTypes.TypeCurrency)
		};

	// столбцы для режима "Все оплаты"
	private static final PrintableReportColumn[] allPaymentsModeColumns = 
		{	new PrintableReportColumn(DOC_MASTER_NUMBER, R.string.IDS_PAYED_DOC_SHORT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DOC_NUMBER,        R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME,         R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT,            R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SHIPPING_TYPE,     R.string.IDS_SHIPPING_TYPE, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SUM,               R.string.IDS_SUM, PrintableDataTypes.TypeCurrency)
		};

	private FinalReportPayData _data;

	public FinalReportPayPrintable(FinalReportPayData data, boolean allPayments)
	{
		// The flag should match the one the data was loaded with, since only then does
		// shippingType hold real values.
		super(allPayments ? allPaymentsModeColumns : stdModeColumns);
		_data = data;
	}
	
	@Override
	public int getRowCount()
	{
		return _data.getItemCount();
	}

	@Override
	protected Object getCellValue(int rowIndex, int columnID)
	{
		Object value;		
		// rowIndex must be within 0 … getItemCount() - 1, because getItem indexes the list
		// directly.
		FinalReportPayDocItem item = _data.getItem(rowIndex);
		
		switch (columnID)
		{
			case DOC_MASTER_NUMBER:
			{
				value = item.orMasterNumber;
				break;
			}
			case DOC_NUMBER:
			{
				value = item.orNumber;
				break;
			}
			case DATE_TIME:
			{
				value = item.orDate;
				break;
			}
			case CLIENT:
			{
				Person client = Persons.getClient(item.clientID);
				// An unknown client id gives an empty cell instead of a name.
				value = client != null ? client.getShortName() : "";
				break;
			}
			case SUM:
			{
				value = item.orItemsSum;
				break;
			}
			case SHIPPING_TYPE:
			{
				// This is an empty string for data loaded without all-payments mode, but the
				// standard column set never asks for it.
				value = item.shippingType;
				break;
			}
			default:
			{
				// Any ID not handled above prints as an empty cell.
				value = "";
				break;
			}
		}
		
		return value;
	}

}
