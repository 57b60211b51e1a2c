/*
 * Turns a list of item amount records into one printable table with four columns: the item name,
 * the amount in pieces, and that amount converted into two larger units by dividing by per-item
 * rates. The object is its own only table, takes its layout from the print form named by
 * PRINT_FORM_NAME, and gives the current moment as both report start and end. Filter, caption,
 * price list, selected client and single values are all null.
 */
package ru.pelraro.android.optimum.core.reports.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class ItemAmountsReportPrintable implements IPrintableReport, IPrintableReportTable {

    private static final String PRINT_FORM_NAME = "report_item_amount.opml";
    private final String[] _columns;
    private final PrintableDataTypes[] _types;
    private final IPrintForm _form;

    /**
     * Holds the caller's list as passed, not a copy, so later changes to that list show up in the
     * rows; the constructor makes sure it is never null.
     */
    private final ArrayList<ItemAmountsReportItem> _items;

    public ItemAmountsReportPrintable(Context context, ArrayList<ItemAmountsReportItem> items) {

        // Headers and _types are parallel arrays, so header i describes column i; getColumnCount
        // returns a fixed 4 and must change with them.
        _columns = new String[] {
                context.getString(R.string.report_rest_product_name),
                context.getString(R.string.report_rest_pcs),
                context.getString(R.string.report_rest_packs),
                context.getString(R.string.report_rest_pallet)
        };
        _types = new PrintableDataTypes[]{
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeFloat,
                PrintableDataTypes.TypeFloat,
                PrintableDataTypes.TypeFloat
        };
        // The form is built once per report object and handed out unchanged by getPrintForm.
        _form = new AssetPrintForm(context, -1, null,
                PRINT_FORM_NAME);

        // A null list gives an empty report with zero rows, so getRowCount and getCell never see
        // null.
        if (items == null) {
            _items = new ArrayList<>();
        } else {
            _items = items;
        }
    }

    @Override
    public int getRowCount() {
        return _items.size();
    }

    @Override
    public PrintableDataTypes getColumnType(int i) {
        // An index past the end gives null, but a negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (i < _types.length) {
            return _types[i];
        }
        return null;
    }

    @Override
    public String getColumnHeader(int i) {
        if (i < _columns.length) {
            return _columns[i];
        }
        return null;
    }

    @Override
    public Object getCell(int row, int column) {
        // Row -1 and rows past the end give an empty string; any other negative row throws from
        // ArrayList.get.
        if (row < _items.size() && row != -1) {
            ItemAmountsReportItem current = _items.get(row);
            switch (column) {
                case 0:
                    return current.itemName;
                case 1:
                    return current.vanAmount;
                case 2:
                    // Pieces are divided by rate2 only when it is positive, which avoids division
                    // by zero; for example vanAmount 24 and rate2 6 pass 4.0 to ToString.amount,
                    // while rate2 0 returns the raw 24.0 pieces.
                    if( current.rate2 > 0 )
                        return ToString.amount( (current.vanAmount / current.rate2) );

                    return current.vanAmount;
                case 3:
                    // Same rule as column 2 with rate3: a positive rate divides the pieces,
                    // otherwise the raw piece amount is returned.
                    if( current.rate3 > 0 )
                        return ToString.amount( (current.vanAmount / current.rate3) );

                    return current.vanAmount;
            }
        }
        // An unknown column, or a row that is out of range, gives an empty string.
        return "";
    }

    @Override
    public IPrintForm getPrintForm() {
        return _form;
    }

    @Override
    public Date getReportStartDate() {
        // The date is read from the clock on each call, so the start and end values can differ
        // slightly.
        return DateUtils.nowDate();
    }

    @Override
    public Date getReportEndDate() {
        return DateUtils.nowDate();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public CompositeFilter getFilter() {
        return null;
    }

    @Override
    public String getReportCaption() {
        return null;
    }

    @Override
    public String getReportPriceListName() {
        return null;
    }

    @Override
    public Person getSelectedClient() {
        return null;
    }

    @Override
    public Value getValueSingle(int i) {
        return null;
    }

    @Override
    public IPrintableReportTable getTable(int i) {
        // Every index gives this same object, which matches the table count of 1.
        return this;
    }

    @Override
    public int getTableCount() {
        return 1;
    }

    /**
     * Plain row holder; rate2 and rate3 are the divisors for columns 2 and 3, and a value of zero
     * or less there prints the raw piece amount.
     */
    public static class ItemAmountsReportItem {
        public String itemName;
        public double vanAmount;
        public double rate2;
        public double rate3;
    }
}
