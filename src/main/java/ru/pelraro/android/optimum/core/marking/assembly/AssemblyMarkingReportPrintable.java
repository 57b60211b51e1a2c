/*
 * Adapts a list of assembly report items into a single-table printable report using an asset print
 * form. The object serves as both the report and its only table: getTable returns this for any
 * index, and cells are read by row index from the item list. Column 0 gives the name and column 1
 * the amount. Header texts come from string resources at construction time. The report's start and
 * end dates are the same construction-time Date.
 */
package ru.pelraro.android.optimum.core.marking.assembly;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class AssemblyMarkingReportPrintable implements IPrintableReport, IPrintableReportTable {
    /**
     * One timestamp taken when the report is built, reused for both the start and end dates.
     */
    private final Date _date = new Date();
    private final String[] _columns;
    private final PrintableDataTypes[] _types;
    private final List<AssemblyReportItem> _items;
    private final IPrintForm _form;
    /**
     * Asset name of the print layout that AssetPrintForm loads.
     */
    private static final String PRINT_FORM_NAME = "report_assembly_marking.opml";
    private Context _context;

    public AssemblyMarkingReportPrintable(Context context, List<AssemblyReportItem> items) {
        _context = context;
        _columns = new String[]{
                context.getString(R.string.report_assembly_name),
                context.getString(R.string.report_assembly_amount)
        };
        _types = new PrintableDataTypes[]{
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString
        };
        // The form is given id -1 and a null second argument, and the layout is chosen by asset
        // name.
        _form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);

        // A null list becomes an empty one, so getRowCount and getCell need no null checks. A
        // non-null list is kept by reference, so later changes to it show up in the report.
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
    public int getColumnCount() {
        return 5;
    }

    /**
     * Indexes at or past the two defined columns yield null instead of throwing.
     */
    @Override
    public PrintableDataTypes getColumnType(int index) {
        if (index < _types.length) {
            return _types[index];
        }
        return null;
    }

    @Override
    public String getColumnHeader(int index) {
        if (index < _columns.length) {
            return _columns[index];
        }
        return null;
    }

    @Override
    public Object getCell(int rowIndex, int columnIndex) {
        // Row -1 is treated as no row and, like rows past the end, yields null.
        if (rowIndex >= _items.size() || rowIndex == -1) {
            return null;
        }
        AssemblyReportItem item = _items.get(rowIndex);
        if (columnIndex == 0) {
            return item.getName();
        } else if (columnIndex == 1) {
            // The amount is built as a String by MarkingAssemblyListData.getListForReport, which
            // matches the TypeString column type.
            return item.getAmount();
        }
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
    public Value getValueSingle(int index) {
        return null;
    }

    @Override
    public IPrintForm getPrintForm() {
        return _form;
    }

    @Override
    public Date getReportStartDate() {
        return _date;
    }

    @Override
    public Date getReportEndDate() {
        return _date;
    }

    @Override
    public IPrintableReportTable getTable(int index) {
        return this;
    }

    @Override
    public int getTableCount() {
        return 1;
    }

    @Override
    public CompositeFilter getFilter() {
        return null;
    }
}
