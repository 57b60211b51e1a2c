/*
 * Presents FinalReportDelData as an on-screen table in one of two layouts, chosen at construction:
 * four columns in standard mode and nine in extended. getField and getFieldHeader switch on the
 * same positions, and getFieldCount must stay in step with both switches. Values are turned into
 * text here with the shared date, amount and money helpers.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class FinalReportDelTable implements ITableDataSource
{
	private FinalReportDelData _data;
	private boolean _extMode;
	private Context _context;
	
	public FinalReportDelTable(Context context, FinalReportDelData data, boolean extMode)
	{
		_data = data;
		_extMode = extMode;
		_context = context;
	}

	@Override
	public int getRowCount()
	{
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount()
	{
		return _extMode ? 9 : 4;
	}

	@Override
	public String getRowCaption(int row)
	{
		// Rows carry no captions.
		return "";
	}

	@Override
	public String getField(int row, int col)
	{
		FinalReportDelDocItem item = _data.getItem(row);
		
		if (!_extMode)
		{
			switch (col)
			{
			case 0: return item.orNumber;
			// The date is the visit start when the mapper found a visit, otherwise the stored
			// order date.
			case 1: return ToString.dateTimeShort(item.orDate);
			case 2: return Persons.getClient(item.clientID).name();
			case 3: return RounderUtils.money(item.orItemsSum);
			}
		}
		else
		{
			switch (col)
			{
			case 0: return item.orNumber;
			case 1: return ToString.dateTimeShort(item.orDate);
			// The print date can be null and is then shown as empty text.
			case 2: return (item.printDate != null ? ToString.dateTimeShort(item.printDate) : "");
			case 3: return ToString.dateTimeShort(item.delDate);
			case 4:
				Person client = Persons.getClient(item.clientID);
				return client.name() + ", " + client.getAddress();
			case 5: return item.paymentName;
			case 6: return item.priceListName;
			// The row count merged into the order, formatted as an amount.
			case 7: return ToString.amount(item.posAmount);
			case 8: return RounderUtils.money(item.orItemsSum);
			}
		}
		
		// A column outside the current layout reads as empty text in either mode.
		return "";
	}

	@Override
	public String getFieldHeader(int col)
	{
		if (!_extMode)
		{
			switch (col)
			{
			case 0: return _context.getString(R.string.IDS_NUMBER);
			case 1: return _context.getString(R.string.IDS_DATE);
			case 2: return _context.getString(R.string.IDS_POINT);
			case 3: return _context.getString(R.string.IDS_SUM);
			}
		}
		else
		{
			switch (col)
			{
			case 0: return _context.getString(R.string.IDS_NUMBER);
			case 1: return _context.getString(R.string.IDS_IN_TIME);
			case 2: return _context.getString(R.string.IDS_PRINT_TIME);
			case 3: return _context.getString(R.string.IDS_DELETE_TIME);
			case 4: return _context.getString(R.string.IDS_CLIENT_ADDRESS);
			case 5: return _context.getString(R.string.IDS_SALES_CONDITIONS);
			case 6: return _context.getString(R.string.IDS_PRICELIST);
			case 7: return _context.getString(R.string.IDS_DISTRIBUTION);
			case 8: return _context.getString(R.string.IDS_SUM_WITH_TAX);
			}
		}
		
		return "";
	}

}
