/*
 * Feeds FinalReportDelData to an on-screen table, where fields are addressed by position rather
 * than by column ID. extMode, fixed at construction, chooses 9 fields or 4. getFieldCount,
 * getField and getFieldHeader must agree on the same index ranges. Values are formatted as strings
 * here: dates with dateShortTime, sums with money. Row captions are turned off.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class FinalReportDelTable implements ITableDataSource
{
	private FinalReportDelData _data;
	private boolean _extMode;
	
	public FinalReportDelTable(FinalReportDelData data, boolean extMode)
	{
		_data = data;
		_extMode = extMode;
	}
	
	@Override
	public int getRowCount()
	{
		return _data.getItemCount();
	}

	@Override
	public String getRowCaption(int rowIndex)
	{
		// Captions are never shown because isRowCaptionUsed returns false, so an empty string is
		// enough.
		return "";
	}

	@Override
	public String getRowCaptionHeader()
	{
		return "";
	}

	@Override
	public boolean isRowCaptionUsed()
	{
		return false;
	}

	@Override
	public int getFieldCount()
	{
		// Must match the cases below: indexes 0–8 in extended mode and 0–3 in standard mode.
		return _extMode ? 9 : 4;
	}

	@Override
	public String getField(int rowIndex, int fieldIndex)
	{
		// Indexes outside the handled range fall through both switches and return this empty
		// string.
		String fieldValue = "";
		FinalReportDelDocItem item = _data.getItem(rowIndex);
		if (!_extMode)
		{
			switch (fieldIndex)
			{
				case 0:
				{
					fieldValue = item.orNumber;
					break;
				}
				case 1:
				{
					// In standard mode, field 1 is the document date, which may already be the
					// visit start date set when the row was loaded.
					fieldValue = ToString.dateShortTime(item.orDate);
					break;
				}
				case 2:
				{
					// Looked up by client id on every call. Field 2 shows only the short name,
					// while extended mode adds the address.
					Person curClient = Persons.getClient(item.clientID);
					fieldValue = curClient.getShortName();
					break;
				}
				case 3:
				{
					// The sum is the document's folded orItemsSum, formatted as money.
					fieldValue = ToString.money(item.orItemsSum);
					break;
				}
			}
		}
		else
		{
			switch (fieldIndex)
			{
				case 0:
				{
					fieldValue = item.orNumber;
					break;
				}
				case 1:
				{
					fieldValue = ToString.dateShortTime(item.orDate);
					break;
				}
				case 2:
				{
					fieldValue = ToString.dateShortTime(item.printDate);
					break;
				}
				case 3:
				{
					fieldValue = ToString.dateShortTime(item.delDate);
					break;
				}
				case 4:
				{
					Person curClient = Persons.getClient(item.clientID);
					// Same "short name, address" format as the printable report's address column.
					fieldValue = curClient.getShortName() + ", " + curClient.getAddress();
					break;
				}
				case 5:
				{
					fieldValue = item.paymentName;
					break;
				}
				case 6:
				{
					fieldValue = item.priceListName;
					break;
				}
				case 7:
				{
					// posAmount counts the rows folded into this document.
					fieldValue = ToString.amount(item.posAmount);
					break;
				}
				case 8:
				{
					fieldValue = ToString.money(item.orItemsSum);
					break;
				}
			}
		}
		return fieldValue;
	}

	@Override
	public String getFieldHeader(int fieldIndex)
	{
        // The application object supplies the localized header strings for either mode.
        OptimumApplication app = OptimumApplication.app();
        
		String fieldHeader = "";
		if (!_extMode)
		{
			switch (fieldIndex)
			{
				case 0:
				{
					// Header indexes mirror getField. Reordering cases in one method without the
					// other would put headers over the wrong values.
					fieldHeader = app.getString(R.string.IDS_NUMBER);
					break;
				}
				case 1:
				{
					fieldHeader = app.getString(R.string.IDS_DATE);
					break;
				}
				case 2:
				{
					fieldHeader = app.getString(R.string.IDS_POINT);
					break;
				}
				case 3:
				{
					fieldHeader = app.getString(R.string.IDS_SUM);
					break;
				}
			}			
		}
		else
		{
			switch (fieldIndex)
			{
				case 0:
				{
					fieldHeader = app.getString(R.string.IDS_NUMBER);
					break;
				}
				case 1:
				{
					// The "in time" header sits over orDate, the document date or the visit start
					// date.
					fieldHeader = app.getString(R.string.IDS_IN_TIME);
					break;
				}
				case 2:
				{
					fieldHeader = app.getString(R.string.IDS_PRINT_TIME);
					break;
				}
				case 3:
				{
					fieldHeader = app.getString(R.string.IDS_DELETE_TIME);
					break;
				}
				case 4:
				{
					fieldHeader = app.getString(R.string.IDS_CLIENT_ADDRESS);
					break;
				}
				case 5:
				{
					fieldHeader = app.getString(R.string.IDS_SALES_CONDITIONS);
					break;
				}
				case 6:
				{
					fieldHeader = app.getString(R.string.IDS_PRICELIST);
					break;
				}
				case 7:
				{
					fieldHeader = app.getString(R.string.IDS_DISTRIBUTION);
					break;
				}
				case 8:
				{
					fieldHeader = app.getString(R.string.IDS_SUM_WITH_TAX);
					break;
				}
			}						
		}
		return fieldHeader;
	}
}
