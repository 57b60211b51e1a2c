/*
 * Turns a list of route items for one date into one printable table with five text columns: name,
 * address, phone, visit result and time span. The object is its own only table, takes its layout
 * from the form named by PRINT_FORM_NAME, and gives the passed date as both report start and end.
 * A route item with no status prints a localized not-visited text in the result column.
 */
package ru.pelraro.android.optimum.core.reports.routes;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class RoutesReportPrintable implements IPrintableReport, IPrintableReportTable {

    private static final String PRINT_FORM_NAME = "report_routes.opml";
    private final String[] _columns;
    private final PrintableDataTypes[] _types;
    private final IPrintForm _form;
    /**
     * Kept so getCell can look up the not-visited text when a status is null.
     */
    private Context _context;

    private final Date _date;
    private final List<RouteItem> _items;

    public RoutesReportPrintable(Context context, List<RouteItem> items, Date date) {
        _context = context;
        // Headers and _types are parallel arrays, so header i describes column i; getColumnCount
        // returns a fixed 5 and must change with them.
        _columns = new String[] {
                context.getString(R.string.report_routes_name),
                context.getString(R.string.report_routes_address),
                context.getString(R.string.report_routes_phone),
                context.getString(R.string.report_routes_result),
                context.getString(R.string.report_routes_time),
        };
        _types = new PrintableDataTypes[]{
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString,
        };
        _form = new AssetPrintForm(context, -1, null,
                PRINT_FORM_NAME);
        // The date is stored as given and returned by both date getters.
        _date = date;
        // A null list gives an empty report with zero rows.
        if (items == null) {
            _items = new ArrayList<RouteItem>();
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
        // Row -1 and rows past the end give null; any other negative row throws from List.get.
        if (row < _items.size() && row != -1) {
            RouteItem current = _items.get(row);
            switch (column) {
                case 0:
                    return current.name();
                case 1:
                    return current.address();
                case 2:
                    return current.phone();
                case 3:
                    String resultString = current.status();
                    // A null status means the point has no visit result, so the not-visited text
                    // is shown in its place.
                    if (resultString == null)
                        return _context.getString(R.string.notVisited);
                    else
                        return resultString;
                case 4:
                    // Both times are formatted with ToString.dateTimeShort and joined with " - "
                    // into one cell.
                    String start = ToString.dateTimeShort(current.start());

                    String end = ToString.dateTimeShort(current.end());

                    return start + " - " + end;
            }
        }
        // An unknown column, or a row that is out of range, also gives null.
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
    public int getColumnCount() {
        return 5;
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

}
