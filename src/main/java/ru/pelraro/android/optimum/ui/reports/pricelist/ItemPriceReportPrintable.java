/*
 * Adapts a list of price-list entries into a printable report that is also its own single table,
 * with three columns: product name, price and unit sign. The constructor takes the localized
 * column headers from the application context, fixes the column types and binds an asset print
 * form. The printing side then reads rows through getRowCount and getCell. Both report dates are
 * the current date, and client, filter and caption are all null.
 */
package ru.pelraro.android.optimum.ui.reports.pricelist;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class ItemPriceReportPrintable implements IPrintableReport, IPrintableReportTable
{
	public static class ItemPriceReportItem
	{
		public String itemName;
		public double itemPrice;
		public String itemUnitSign;
	}
	
	private final static String PRINT_FORM_NAME = "report_pricelist.opml";
	
	private final String[] _columns;
	private final PrintableDataTypes[] _types;
	private final IPrintForm _form;
	private final ArrayList<ItemPriceReportItem> _items;
	private final String _priceListName;
	
	public ItemPriceReportPrintable(ArrayList<ItemPriceReportItem> items, String priceListName)
    {
    	Context app = OptimumApplication.app();
    	_columns = new String[]
        {
    		app.getString(R.string.report_price_product_name),
    		app.getString(R.string.report_price_price),
    		app.getString(R.string.report_price_unit_sign),
        };
    	
    	_types = new PrintableDataTypes[]
        {
    		PrintableDataTypes.TypeString,
    		PrintableDataTypes.TypeFloat,
    		PrintableDataTypes.TypeString,
        };
    	
    	// The form is identified only by its asset file name, with a report type id of -1 and no
    	// report name.
    	_form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);
    	// A null list becomes an empty one, so getRowCount returns 0 instead of throwing; a
    	// non-null list is kept by reference, so later changes by the caller show up in the
    	// report.
    	if (items == null)
    	{
    		_items = new ArrayList<ItemPriceReportItem>();
    	}
    	else
    	{
    		_items = items;
    	}
    	_priceListName = priceListName;
    }

	@Override
	public int getRowCount()
	{
		return _items.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public PrintableDataTypes getColumnType(int index)
	{
		// Indexes 0 to 2 map to the type array, and any index from 3 up yields null; header lookup
		// below works the same way.
		return index < _types.length ? _types[index] : null;
	}

	@Override
	public String getColumnHeader(int index)
	{
		return index < _columns.length ? _columns[index] : null;
	}

	@Override
	public Object getCell(int rowIndex, int colIndex)
	{
		// Cells outside the data, such as row -1, a row at or past the size, or a column other
		// than 0 to 2, come back as an empty string rather than null.
		Object result = "";
		if (rowIndex < _items.size() && rowIndex != -1)
		{
			ItemPriceReportItem item = _items.get(rowIndex);
			switch (colIndex)
	        {
	        case 0:
	        	result = item.itemName;
		        break;
	        case 1:
	        	// The price is handed over as a formatted money string, even though its column
	        	// type is declared as TypeFloat.
	        	result = ToString.money(item.itemPrice);
	        	break;
	        case 2:
	        	result = item.itemUnitSign;
	        	break;
	        }
		}
		return result;
	}

	@Override
	public IPrintForm getPrintForm()
	{		
		return _form;
	}
	

	@Override
	public Date getReportStartDate()
	{
		return DateUtil.nowDate();
	}

	@Override
	public Date getReportEndDate()
	{
		return DateUtil.nowDate();
	}

	@Override
	public Person getSelectedClient()
	{
		return null;
	}

	@Override
	public Value getValueSingle(int column)
	{		
		return null;
	}

	@Override
	public int getTableCount()
	{
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int tableIndex)
	{
		// Every tableIndex returns this report itself, matching the single table reported by
		// getTableCount.
		return this;
	}
	
	@Override
	public String getReportPriceListName()
	{
		return _priceListName;
	}

	@Override
	public IFilter getFilter()
	{
		return null;
	}

	@Override
	public String getReportCaption()
	{
		return null;
	}
}
