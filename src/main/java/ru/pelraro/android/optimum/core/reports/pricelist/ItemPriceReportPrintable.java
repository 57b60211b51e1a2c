/*
 * Exposes a price list as a printable report with one table, and that table is this object itself.
 * The constructor resolves three localized column headers and fixes the column types as string,
 * float and string. It also binds the report to the asset print form named by PRINT_FORM_NAME.
 * Rows come straight from the caller's item list, whose reference is kept as is, so later changes
 * to that list appear when printing. The report's start and end dates are both the current date at
 * the moment of each call.
 */
package ru.pelraro.android.optimum.core.reports.pricelist;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class ItemPriceReportPrintable implements IPrintableReport, IPrintableReportTable
{
    private static final String PRINT_FORM_NAME = "report_pricelist.opml";

    /**
     * One price list row; its three fields feed cell columns 0, 1 and 2 in getCell.
     */
    public static class ItemPriceReportItem
    {
        public String itemName;
        public double itemPrice;
        public String itemUnitSign;
    }
	
    private final IPrintForm _form;
    private final ArrayList<ItemPriceReportItem> _items;
    /**
     * Localized header texts indexed by column number, filled once in the constructor.
     */
    private final String[] _columns;
    /**
     * Column types, parallel to _columns.
     */
    private final PrintableDataTypes[] _types;
    private final String _priceListName;
    
    @Override
    public int getRowCount()
    {
        return _items.size();
    }

    @Override
    public int getColumnCount()
    {
        // Fixed at three, matching the lengths of _columns and _types and the cases handled in
        // getCell.
        return 3;
    }
    
    @Override
    public PrintableDataTypes getColumnType(int colum)
    {
        // Any index at or past the array length yields null instead of an exception.
        if (colum < _types.length)
        {
            return _types[colum];
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getColumnHeader(int index)
    {
        if (index < _columns.length)
        {
            return _columns[index];
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object getCell(int row, int col)
    {
        // row -1 stands for the header row
        if ((row < _items.size()) && (row != -1))
        {
            // Only rows 0 to size-1 reach here; the header row and rows past the end fall through
            // to the empty string below.
            ItemPriceReportItem item = _items.get(row);
            switch (col)
            {
                case 0:
                    return item.itemName;
                case 1:
                    // The cell holds the result of RounderUtils.money rather than the raw double,
                    // while the column is declared as TypeFloat.
                    return RounderUtils.money(item.itemPrice);
                case 2:
                    return item.itemUnitSign;
            }
        }
        
        // Column numbers outside 0 to 2 also end here, so every cell outside the grid prints as an
        // empty string.
        return "";
    }

    @Override
    public CompositeFilter getFilter()
    {
        return null;
    }

    @Override
    public IPrintableReportTable getTable(int index)
    {
        // The index is ignored because this object is its own single table, matching getTableCount
        // returning 1.
        return this;
    }

    @Override
    public int getTableCount()
    {
        return 1;
    }

    @Override
    public IPrintForm getPrintForm()
    {
        return _form;
    }

    @Override
    public Date getReportStartDate()
    {
        // Both period bounds are taken at the moment of the call, so the printed period has no
        // span of its own.
        return DateUtils.nowDate();
    }

    @Override
    public Date getReportEndDate()
    {
        return DateUtils.nowDate();
    }
    
    public ItemPriceReportPrintable(Context context, ArrayList<ItemPriceReportItem> items, String priceListName)
    {
        _columns = new String[]
                {
                    context.getString(R.string.report_price_product_name),
                    context.getString(R.string.report_price_price),
                    context.getString(R.string.report_price_unit_sign)
                };
        
        _types = new PrintableDataTypes[]
                {
                    PrintableDataTypes.TypeString,
                    PrintableDataTypes.TypeFloat,
                    PrintableDataTypes.TypeString
                };
        
        // The form gets a report type ID of -1 and a null dictionary name.
        _form = new AssetPrintForm(context, -1, null, PRINT_FORM_NAME);    
        
        // A null item list is replaced by an empty one, so getRowCount and getCell never touch
        // null.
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
    public String getReportCaption()
    {
        // No caption, client or single values are supplied, so the print form receives null for
        // each.
        return null;
    }

    @Override
    public Person getSelectedClient()
    {
        return null;
    }

    @Override
    public Value getValueSingle(int index)
    {
        return null;
    }

    @Override
    public String getReportPriceListName()
    {
        return _priceListName;
    }

}
