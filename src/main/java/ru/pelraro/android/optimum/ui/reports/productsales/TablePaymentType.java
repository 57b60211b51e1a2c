/*
 * Presents payment-type sales data as a three-column table that serves both the screen table
 * interface and the print interface. The columns are the Fields constants in declaration order,
 * each carrying its header title and print type. Row.getField passes through Fields.getValue,
 * which dispatches to the constant at that index to format the cell. Row captions are disabled, so
 * only the field columns appear.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class TablePaymentType implements ITableDataSource, IPrintableReportTable {

    /**
     * Every method reads this data on each call, so the table always reflects the data object's
     * current items.
     */
    protected ISalesReportData _data = null;

    public TablePaymentType(ISalesReportData data) {
        _data = data;
    }

    // ITableDataSource

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public String getRowCaption(int rowIndex) {
        return "";
    }

    @Override
    public String getRowCaptionHeader() {
        return "";
    }

    @Override
    public boolean isRowCaptionUsed() {
        return false;
    }

    @Override
    public int getFieldCount() {
        // One column per Fields constant, which makes 3 here.
        return Fields.values().length;
    }

    @Override
    public String getField(int rowIndex, int fieldIndex) {
        // The row lookup has no bounds check of its own, unlike getCell.
        IRow row = _data.getItem(rowIndex);
        return row.getField(fieldIndex);
    }

    @Override
    public String getFieldHeader(int index) {
        // An index of 3 or more logs and returns null; a negative index throws from the array
        // access.
        if (index >= Fields.values().length) {
            Logger.error("TableProduct", String.format("Index too big %d", index));
            return null;
        }

        return Fields.values()[index].title;
    }

    // IPrintableReportTable

    @Override
    public int getColumnCount() {
        return getFieldCount();
    }

    @Override
    public PrintableDataTypes getColumnType(int index) {
        if (index >= Fields.values().length) {
            Logger.error("TableProduct", String.format("Index too big %d to retieve column type", index));
            return null;
        }
        return Fields.values()[index].type;
    }

    @Override
    public String getColumnHeader(int colIndex) {
        return getFieldHeader(colIndex);
    }

    @Override
    public Object getCell(int rowIndex, int colIndex) {
        // Rows at or past the item count return null instead of throwing. For example, with 2
        // items getCell(2, 0) is null. A cell is the String that Row.getField formats, whatever
        // the column's declared type.
        int count = _data.getItemCount();
        if (rowIndex >= count) {
            return null;
        }
        IRow row = _data.getItem(rowIndex);

        return row.getField(colIndex);
    }

    /**
     * Summary row item
     */
    public final static class Row extends ReportItem implements IRow {
        /**
         * One line per payment type: its text, the sold count and the summed amount.
         */
        public String paymentType;
        public int sold;
        public double sum;

        @Override
        public String getField(int index) {
            return Fields.getValue(index, this);
        }
    }

    /**
     * Constant order fixes the column order: PaymentType 0, Sold 1, Sum 2. Titles are read from
     * the app strings once, when the enum class is first initialized.
     */
    protected enum Fields {
        // Field index. Get a method getValue() for description
        PaymentType(OptimumApplication.app().getString(R.string.report_sales_payment_type), PrintableDataTypes.TypeString) {
            @Override
            public String getValue(Row row) {
                return row.paymentType;
            }
        },
        Sold(OptimumApplication.app().getString(R.string.report_sales_sold), PrintableDataTypes.TypeInteger) {
            @Override
            public String getValue(Row row) {
                return String.valueOf(row.sold);
            }
        },
        Sum(OptimumApplication.app().getString(R.string.report_sales_sum), PrintableDataTypes.TypeCurrency) {
            @Override
            public String getValue(Row row) {
                // The amount is formatted by ToString.money, while the count column uses plain
                // String.valueOf.
                return ToString.money(row.sum);
            }
        };

        public final static String getValue(int index, Row row) {
            // An index past the last constant is logged and yields an empty string, so a too-large
            // index never returns null here.
            String result = "";
            Fields[] fields = Fields.values();
            if (index < fields.length) {
                result = fields[index].getValue(row);
            } else {
                Logger.error("TablePayment.Row", String.format("There is no Field with index %d", index));
            }
            return result;
        }

        public final String title;
        public final PrintableDataTypes type;

        Fields(final String fieldTitle, final PrintableDataTypes type) {
            this.title = fieldTitle;
            this.type = type;
        }

        public abstract String getValue(Row row);
    };
}
