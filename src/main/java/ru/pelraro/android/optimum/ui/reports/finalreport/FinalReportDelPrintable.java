/*
 * Feeds FinalReportDelData to the printable report table. The constructor hands the base class one
 * of two column arrays, chosen by extMode. The base class then asks for getRowCount and for
 * getCellValue with the column IDs from that array. Each ID is mapped to a field of the item at
 * the requested row, and client columns are looked up by client id.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.PrintableReportColumn;

public class FinalReportDelPrintable extends AbstractReportPrintableTable
{
	/**
	 * These are column IDs matched in getCellValue, not print positions. The print order comes
	 * from the order of the array. For example, the standard set prints IDs 0, 1, 9, 8 in that
	 * order.
	 */
	private static final int DOC_NUMBER		      = 0;
	private static final int DATE_TIME            = 1;
	private static final int NAKL_PRINT_TIME      = 2;
	private static final int NAKL_DELETE_TIME     = 3;
	private static final int CLIENT_ADDRESS       = 4;
	private static final int SALES_CONDITIONS     = 5;
	private static final int PRICELIST            = 6;
	private static final int DISTRIBUTION         = 7;
	private static final int SUM_WITH_TAX         = 8;
	/**
	 * Used only by the standard column set. The extended set shows CLIENT_ADDRESS instead.
	 */
	private static final int CLIENT               = 9;
	
	// столбцы для расширенного режима
	private static final PrintableReportColumn[] extModeColumns = 
		{	new PrintableReportColumn(DOC_NUMBER,      R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME,       R.string.IDS_IN_CLIENT_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(NAKL_PRINT_TIME, R.string.IDS_NAKL_PRINT_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(NAKL_DELETE_TIME,R.string.IDS_NAKL_DELETE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT_ADDRESS,  R.string.IDS_CLIENT_ADDRESS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SALES_CONDITIONS,R.string.IDS_SALES_CONDITIONS, PrintableDataTypes.TypeString),
			new PrintableReportColumn(PRICELIST,       R.string.IDS_PRICELIST, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DISTRIBUTION,    R.string.IDS_DISTRIBUTION, PrintableDataTypes.TypeInteger),
			new PrintableReportColumn(SUM_WITH_TAX,    R.string.IDS_SUM_WITH_TAX, PrintableDataTypes.TypeCurrency)
		};
	
	// столбцы для простого режима
	private static final PrintableReportColumn[] stdModeColumns = 
		{	new PrintableReportColumn(DOC_NUMBER, R.string.IDS_DOC_NUMBER, PrintableDataTypes.TypeString),
			new PrintableReportColumn(DATE_TIME, R.string.IDS_DATE_TIME, PrintableDataTypes.TypeDateTime),
			new PrintableReportColumn(CLIENT, R.string.IDS_CLIENT, PrintableDataTypes.TypeString),
			new PrintableReportColumn(SUM_WITH_TAX, R.string.IDS_SUM, PrintableDataTypes.TypeCurrency)
		};
	
	private FinalReportDelData _data;
	
	public FinalReportDelPrintable(FinalReportDelData data, boolean extMode)
	{
		// The chosen array fixes both which IDs getCellValue will be asked for and their printed
		// order for the life of this object.
		super(extMode ? extModeColumns : stdModeColumns);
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
		// rowIndex must lie in 0 … getItemCount() - 1 of the data object, because getItem indexes
		// the list directly.
		FinalReportDelDocItem item = _data.getItem(rowIndex);
		
		switch (columnID)
		{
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
			case NAKL_PRINT_TIME:
			{
				value = item.printDate;
				break;
			}
			case NAKL_DELETE_TIME:
			{
				value = item.delDate;
				break;
			}
			case CLIENT:
			{
				// The client is fetched by id each time this cell is requested, not cached on the
				// item.
				Person client = Persons.getClient(item.clientID);
				value = client.getShortName();
				break;
			}
			case CLIENT_ADDRESS:
			{
				Person client = Persons.getClient(item.clientID);
				// Formats the cell as "short name, address", the same format the on-screen table
				// uses in extended mode.
				value = client.getShortName() + ", " + client.getAddress();
				break;
			}
			case SALES_CONDITIONS:
			{
				value = item.paymentName;
				break;
			}
			case PRICELIST:
			{
				value = item.priceListName;
				break;
			}
			case DISTRIBUTION:
			{
				// posAmount is the number of rows folded into this document. It is boxed as an
				// Integer to match the column's TypeInteger.
				value = item.posAmount;
				break;
			}
			case SUM_WITH_TAX:
			{
				// Shows the document's summed item total, boxed as a Double for the TypeCurrency
				// column.
				value = item.orItemsSum;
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
