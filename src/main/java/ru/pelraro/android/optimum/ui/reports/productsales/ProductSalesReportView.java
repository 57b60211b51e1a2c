/*
 * Builds the sales report screen and its printout from a filter of dates, products and report
 * type. The constructor creates the filter and then calls update(), which reads the filter and
 * pairs a data object with the matching table. A Regular type pairs ProductSalesReportData with
 * TableProduct; any other type pairs PaymentTypeSalesReportData with TablePaymentType. The row and
 * field methods, the status line and the report data all read from that pair. getPrintable sends
 * the current table plus a freshly built table of the opposite type to the printer.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Attributes;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.reports.productsales.ProductSalesReportFilter.ReportTypes;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

/**
 * Sales report view. Also provides data to be printed.
 */
public class ProductSalesReportView extends Report {
    /**
     * Data for the report type chosen by the last update(). _table wraps this same instance, so
     * both always describe the same rows.
     */
    private ISalesReportData _data;

    private ITableDataSource _table = null;
    private ProductSalesReportFilter _filter;

    public ProductSalesReportView() {
        super();

        // createFilter must run before update, because update reads the dates, products and type
        // from _filter.
        createFilter();
        update();
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public IPrintableReport getPrintable() {
        List<IPrintableReportTable> tables = new ArrayList<IPrintableReportTable>();
        // The table built by the last update() goes first. The cast holds because update only
        // assigns TableProduct or TablePaymentType, and both implement IPrintableReportTable.
        tables.add((IPrintableReportTable) _table);
        // Add the table of the other report type
        ReportTypes type = ReportTypes.Regular;
        // Without a type selector the printout holds only the current table.
        EnumerableFilter reportTypeFilter = _filter.getType();
        if (reportTypeFilter != null) {
            Date startDate = _filter.getReportStartDate();
            Date endDate = _filter.getReportEndDate();
            TreeSet<Long> products = _filter.getProductSet();
            // The selected value's id is the ReportTypes ordinal set in createFilter. A Regular
            // screen shows products, so the payment-type table is added here; any other type gets
            // the product table.
            type = ProductSalesReportFilter.ReportTypes.valueOf(reportTypeFilter.getValue().id());
            if (type == ReportTypes.Regular) {
                PaymentTypeSalesReportData data = new PaymentTypeSalesReportData(startDate, endDate);
                TablePaymentType table = new TablePaymentType(data);
                tables.add(table);
            } else {
                // The data is built anew from the filter's current dates and products, not taken
                // from _data.
                ProductSalesReportData data = new ProductSalesReportData(startDate, endDate, products);
                TableProduct table = new TableProduct(data);
                tables.add(table);
            }
        }
        // The _data passed here belongs to the on-screen report type, not to the added second
        // table.
        ProductSalesReportPrintable report = new ProductSalesReportPrintable(getReportCaption(), tables,_data);

        return report;
    }

    @Override
    public void update() {
        // Replaces both _data and _table from the current filter state. Until this runs after a
        // filter change, the row, field and status methods keep reading the previous data.
        Date startDate = _filter.getReportStartDate();
        Date endDate = _filter.getReportEndDate();

        TreeSet<Long> products = _filter.getProductSet();
        // Regular is the fallback when the filter offers no type choice (getType() returns null).
        ReportTypes type = ReportTypes.Regular;
        EnumerableFilter reportTypeFilter = _filter.getType();
        if (reportTypeFilter != null) {
            type = ProductSalesReportFilter.ReportTypes.valueOf(reportTypeFilter.getValue().id());
        }

        // Regular gives per-product rows limited to the selected product set. The other type gives
        // payment-type rows, which take only the date range.
        if (type == ReportTypes.Regular) {
            _data = new ProductSalesReportData(startDate, endDate, products);
            _table = new TableProduct(_data);
        } else {
            _data = new PaymentTypeSalesReportData(startDate, endDate);
            _table = new TablePaymentType(_data);
        }
    }

    @Override
    public CompositeFilter getFilter() {
        return _filter;
    }

    private void createFilter() {
        ItemsFilter.Parameters ifp = new ItemsFilter.Parameters();
        ifp.filterName =OptimumApplication.app().getString(R.string.catalog_filter_caption);
        ifp.rootElementName =OptimumApplication.app().getString(R.string.catalog_root_caption);
        ifp.documentTypeFilter =ProductFilters.documentTypeFilter(null);
        ifp.catalog = null;

        ProductSalesReportFilter.Parameters params = new ProductSalesReportFilter.Parameters();
        params.reportStartDateCaption = OptimumApplication.app().getString(R.string.ReportSales_StartDateCaption);
        params.reportEndDateCaption = OptimumApplication.app().getString(R.string.ReportSales_EndDateCaption);
        params.itemsFilterParameters = ifp;
        // Agent attribute selecting the sales report type
        AttributeValue attrRole = Persons.getAgentAttribute(Attributes.ID.ATTR_SALES_REPORT_TYPE);
        // The type chooser is offered only when the agent attribute resolves to Extended.
        // Otherwise params.values is left unset, and update falls back to Regular whenever
        // getType() returns null.
        if (attrRole != null && Attributes.SalesReportType.valueOf(attrRole.id()) == Attributes.SalesReportType.Extended) {
            List<IValue> values = new ArrayList<IValue>(2);
            // Each value's id is the enum ordinal, which update and getPrintable map back to
            // ReportTypes.
            values.add(new EnumerableFilter.Value(ReportTypes.Regular.ordinal(), OptimumApplication.app().getString(R.string.ReportSales_Type_Product)));
            values.add(new EnumerableFilter.Value(ReportTypes.Extended.ordinal(), OptimumApplication.app().getString(R.string.ReportSales_Type_PaymentType)));
            params.values = values;
        }

        _filter = new ProductSalesReportFilter(params);
    }

    @Override
    public int getReportType() {
        // The type comes from the data object, so it follows whichever data update built last.
        return _data.getReportTypeID();
    }

    @Override
    public String getReportCaption() {
        return OptimumApplication.app().getString(R.string.REPORT_SALES);
    }

    // region ITableDataSource implemenation
    @Override
    public int getRowCount() {
        // The row count comes from _data while the fields come from _table; after update both
        // refer to the same data instance.
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        return _table.getFieldCount();
    }

    @Override
    public String getField(int rowIndex, int fieldIndex) {
        return _table.getField(rowIndex, fieldIndex);
    }

    @Override
    public String getFieldHeader(int fieldIndex) {
        return _table.getFieldHeader(fieldIndex);
    }
    // endregion

    @Override
    public String getReportStatus() {
        // Builds a two-line summary: initial rest and sell on the first line, rest and loaded on
        // the second. A total of -1 means absent and drops both its label and its value. For
        // example, with initial rest -1, sell 40, rest 7 and loaded 50, the first line holds only
        // the sell entry, followed by rest and loaded on the next.
        StringBuilder sb = new StringBuilder();

        int t = _data.getInitialRestTotal();
        if (t != -1) {
            sb.append(OptimumApplication.app().getString(R.string.report_sales_short_initial_rest));
            sb.append(":");
            sb.append(ToString.amount(t));
            sb.append(" ");
        }
        t = _data.getSellTotal();
        if (t != -1) {
            sb.append(OptimumApplication.app().getString(R.string.report_sales_short_sell));
            sb.append(":");
            sb.append(ToString.amount(t));
            sb.append("\n");
        }
        t = _data.getRestTotal();
        if (t != -1) {
            sb.append(OptimumApplication.app().getString(R.string.report_sales_short_rest));
            sb.append(":");
            sb.append(ToString.amount(t));
            sb.append(" ");
        }
        t = _data.getLoadTotal();
        if (t != -1) {
            sb.append(OptimumApplication.app().getString(R.string.report_sales_short_loaded));
            sb.append(":");
            sb.append(ToString.amount(t));
        }

        return sb.toString();
    }

    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        return _data.getReportData();
    }


}
