/*
 * Presents per-product sales data as a seven-column table that serves both the screen table
 * interface and the print interface. The columns are the Fields constants in order: group, code,
 * name, initial rest, rest, sell and loaded. Each Row answers getField through Fields.getValue,
 * which dispatches to the constant at that index. Headers and print types come from the same enum,
 * so adding a constant adds a column to the screen and the printout together. Row captions are
 * disabled.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class TableProduct implements ITableDataSource, IPrintableReportTable {

    /**
     * Every method reads this data on each call, so the table shows whatever items the data object
     * holds at that moment.
     */
    protected ISalesReportData _data = null;

    public TableProduct(ISalesReportData data) {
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
        // Seven columns, one per Fields constant.
        return Fields.values().length;
    }

    @Override
    public String getField(int rowIndex, int fieldIndex) {
        // For example, getField(0, 6) reaches Loaded and returns String.valueOf(row.loaded), so a
        // loaded count of 12 gives "12". There is no row bounds check here.
        IRow row = _data.getItem(rowIndex);
        return row.getField(fieldIndex);
    }

    @Override
    public String getFieldHeader(int index) {
        // An index of 7 or more logs and returns null; a negative index throws from the array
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
        // Gives the print type declared on the constant; an out-of-range index logs and returns
        // null.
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
        // Rows at or past the item count return null instead of throwing, so a printer may ask
        // past the end safely. For example, with 5 items getCell(5, 0) is null.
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
        public int iid;
        public String group;
        public String code;
        public String name;
        public int initialRest;
        public int rest;
        public int sell;
        public int loaded;

        @Override
        public String getField(int index) {
            return Fields.getValue(index, this);
        }
    }

    /**
     * Constant order fixes the column order, from Groupd at 0 through Loaded at 6. The titles are
     * read from the app strings once, when the enum class is first initialized.
     */
    protected enum Fields {
        // Field index. Get a method getValue() for description
        Groupd(OptimumApplication.app().getString(R.string.report_sales_group), PrintableDataTypes.TypeString) {
            @Override
            public String getValue(Row row) {
                return row.group;
            }
        },
        Code(OptimumApplication.app().getString(R.string.report_sales_code), PrintableDataTypes.TypeString) {
            @Override
            public String getValue(Row row) {
                return row.code;
            }
        },
        Name(OptimumApplication.app().getString(R.string.report_sales_name), PrintableDataTypes.TypeString) {
            @Override
            public String getValue(Row row) {
                return row.name;
            }
        },
        InitialRest(OptimumApplication.app().getString(R.string.report_sales_initial_rest), PrintableDataTypes.TypeString) {
            @Override
            public String getValue(Row row) {
                return String.valueOf(row.initialRest);
            }
        },
        Rest(OptimumApplication.app().getString(R.string.report_sales_rest), PrintableDataTypes.TypeInteger) {
            @Override
            public String getValue(Row row) {
                return String.valueOf(row.rest);
            }
        },
        Sell(OptimumApplication.app().getString(R.string.report_sales_sell), PrintableDataTypes.TypeInteger) {
            @Override
            public String getValue(Row row) {
                return String.valueOf(row.sell);
            }
        },
        Loaded(OptimumApplication.app().getString(R.string.report_sales_loaded), PrintableDataTypes.TypeInteger) {
            @Override
            public String getValue(Row row) {
                return String.valueOf(row.loaded);
            }
        };

        public final static String getValue(int index, Row row) {
            // An index past the last constant is logged and yields an empty string, not null.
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
