/*
 * Adapts a loaded VanRemainderData to the printing interfaces as a single table, with one row per
 * report item and either 5 or 11 columns depending on the data's short-form flag. The print form's
 * asset name and report type id are taken from the data at construction. The column type, header
 * and cell methods all branch on the same flag, so their positions must stay aligned. The report
 * covers the current date only and gives no price list, client, filter, caption or per-column
 * single values.
 */
package ru.pelraro.android.optimum.ui.reports.vanremainder;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class VanRemainderReportPrintable implements IPrintableReport,
        IPrintableReportTable {
    /**
     * Asset print forms; the short one is used when the data is in short form.
     */
    private static final String PRINT_FORM_NAME = "report_van_remainder.opml";
    private static final String PRINT_FORM_NAME_SHORT = "report_van_remainder_short.opml";

    private final IPrintForm _form;
    private VanRemainderData _data;

    /**
     * The data must already be loaded. Only its short-form flag and report type id are read here,
     * while rows are read later on each getRowCount and getCell call.
     */
    public VanRemainderReportPrintable(String reportName, VanRemainderData data) {
        _data = data;

        String formName = _data.isShortForm() ?
                PRINT_FORM_NAME_SHORT : PRINT_FORM_NAME;
        _form = new AssetPrintForm(_data.getReportTypeID(),
                reportName,
                formName);
    }

    @Override
    public IPrintForm getPrintForm() {
        return _form;
    }

    @Override
    public Date getReportStartDate() {
        // The start and end dates are both the current date taken at call time, so the printed
        // period is a single moment.
        return DateUtil.nowDate();
    }

    @Override
    public Date getReportEndDate() {
        return DateUtil.nowDate();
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
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getColumnCount() {
        // Must match the number of cases in getColumnType, getColumnHeader and getCell for each
        // form.
        return _data.isShortForm() ? 5 : 11;
    }

    @Override
    public PrintableDataTypes getColumnType(int colIndex) {

        // In the short form, the name comes first, then begin amount, sales and current amount as
        // floats, then cost as currency.
        if (_data.isShortForm()) {
            switch (colIndex) {
                case 0:
                    return PrintableDataTypes.TypeString;
                case 1:
                    return PrintableDataTypes.TypeFloat;
                case 2:
                    return PrintableDataTypes.TypeFloat;
                case 3:
                    return PrintableDataTypes.TypeFloat;
                case 4:
                    return PrintableDataTypes.TypeCurrency;
            }
        } else {
            // In the full form, name and code are strings and cost at column 7 is currency; all
            // other columns are floats.
            switch (colIndex) {
                case 0:
                    return PrintableDataTypes.TypeString;
                case 1:
                    return PrintableDataTypes.TypeString;
                case 2:
                    return PrintableDataTypes.TypeFloat;
                case 3:
                    return PrintableDataTypes.TypeFloat;
                case 4:
                    return PrintableDataTypes.TypeFloat;
                case 5:
                    return PrintableDataTypes.TypeFloat;
                case 6:
                    return PrintableDataTypes.TypeFloat;
                case 7:
                    return PrintableDataTypes.TypeCurrency;
                case 8:
                    return PrintableDataTypes.TypeFloat;
                case 9:
                    return PrintableDataTypes.TypeFloat;
                case 10:
                    return PrintableDataTypes.TypeFloat;
            }
        }
        // Any index outside the chosen layout falls back to a string column.
        return PrintableDataTypes.TypeString;
    }

    @Override
    public String getColumnHeader(int colIndex) {

        // Zero marks an index with no header; it becomes an empty string below instead of being
        // passed to getString.
        int resid = 0;

        if (_data.isShortForm()) {
            switch (colIndex) {
                case 0:
                    resid = R.string.PRINT_ITEM_NAME;
                    break;
                case 1:
                    resid = R.string.PRINT_BEGIN_AMOUNTS_PCS_SHORT;
                    break;
                case 2:
                    resid = R.string.PRINT_SOLD_PCS_SHORT;
                    break;
                case 3:
                    resid = R.string.PRINT_CURRENT_AMOUNTS_PCS_SHORT;
                    break;
                case 4:
                    resid = R.string.PRINT_COST;
                    break;
            }
        } else {
            switch (colIndex) {
                case 0:
                    resid = R.string.PRINT_ITEM_NAME;
                    break;
                case 1:
                    resid = R.string.PRINT_MARKING_CODE;
                    break;
                case 2:
                    resid = R.string.PRINT_REMAINDER_YESTERDAY_PCS_SHORT;
                    break;
                case 3:
                    resid = R.string.PRINT_BEGIN_AMOUNT;
                    break;
                case 4:
                    resid = R.string.PRINT_ADDED_TO_VAN_PCS_SHORT;
                    break;
                case 5:
                    resid = R.string.PRINT_SOLD_PCS_SHORT;
                    break;
                case 6:
                    resid = R.string.PRINT_CURRENT_AMOUNT_SHORT_PCS_SHORT;
                    break;
                case 7:
                    resid = R.string.PRINT_COST;
                    break;
                case 8:
                    resid = R.string.PRINT_CURRENT_AMOUNT_SHORT;
                    break;
                case 9:
                    resid = R.string.PRINT_PREPACKING;
                    break;
                case 10:
                    resid = R.string.PRINT_ADD_TO_VAN_LONG;
                    break;
            }
        }


        return resid == 0 ? "" : OptimumApplication.app().getString(resid);
    }

    @Override
    public Object getCell(int rowIndex, int colIndex) {
        // The row index goes straight to the data's list, so it must lie between 0 and
        // getRowCount() minus 1.
        VanRemainderItem item = _data.getItem(rowIndex);

        // Numeric fields are returned unformatted as boxed doubles; the column types above
        // describe how each one is typed.
        if (_data.isShortForm()) {
            switch (colIndex) {
                case 0:
                    return item.name;
                case 1:
                    return item.begin_amount;
                case 2:
                    return item.sales;
                case 3:
                    return item.current_amount;
                case 4:
                    return item.cost;
            }
        } else {
            // In the full layout the name comes first and the code second, as in the headers;
            // keep cells and headers in step when editing either.
            switch (colIndex) {
                case 0:
                    return item.name;
                case 1:
                    return item.code;
                case 2:
                    return item.remainder_yesterday;
                case 3:
                    return item.begin_amount;
                case 4:
                    return item.van_add;
                case 5:
                    return item.sales;
                case 6:
                    return item.current_amount;
                case 7:
                    return item.cost;
                case 8:
                    return item.goods_stock;
                case 9:
                    return item.prepacking;
                case 10:
                    return item.van_add2;
            }
        }

        // An unknown column yields an empty string.
        return "";
    }

    @Override
    public int getTableCount() {
        // Only one table exists, and getTable returns this object for any index.
        return 1;
    }

    @Override
    public IPrintableReportTable getTable(int tableIndex) {
        return this;
    }

    @Override
    public IFilter getFilter() {
        // Filter, caption and single values are all null, so this report supplies no filter
        // summary, caption or per-column values for printing.
        return null;
    }

    @Override
    public String getReportCaption() {
        return null;
    }

    @Override
    public Value getValueSingle(int column) {
        return null;
    }
}
