/*
 * Screen model of the van stock report in short or full form. The constructor loads the van stored
 * under id -1 and builds the composite filter from catalog, document-type and price-list settings.
 * It then loads VanRemainderData for the selected price list and the filtered product list. After
 * that, update rebuilds the data only when the filter reports a change, and rows, headers, cell
 * text, the status line, toast text and the printable version are all read from the latest data.
 */
package ru.pelraro.android.optimum.ui.reports.vanremainder;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VanRemainderReportView extends Report {
    private boolean _short;
    private PriceList _currentPriceList;
    private VanRemainderReportFilter _filter;
    private VanRemainderData _data;
    private Van _van;

    public VanRemainderReportView(boolean shortform) {

        _short = shortform;

        // Fetched before createFilter, because the filter's product test reads this van.
        _van = PersistentFacade.getInstance().get(Van.class, -1);

        // Order matters: loadData reads the filter's price-list choice and product list, so the
        // filter must exist first.
        createFilter();
        loadData();
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public IPrintableReport getPrintable() {
        // Built fresh on each call around the current data, so it prints whatever the last load
        // produced.
        return new VanRemainderReportPrintable(getReportCaption(), _data);
    }

    @Override
    public int getReportType() {
        // short and full report type ids
        return _short ? Attributes.Value.REPORT_OST_VAN_SHORT : Attributes.Value.REPORT_OST_VAN;
    }

    @Override
    public String getReportCaption() {

        // The caption resource follows the same short flag as the report type, and getPrintable
        // passes this caption on as the print report name.
        return OptimumApplication.app().getString(

                _short ? R.string.REPORT_OST_VAN_SHORT : R.string.REPORT_OST_VAN
        );
    }

    public CompositeFilter getFilter() {
        return _filter;
    }

    @Override
    public boolean isPriceListAvaliable() {
        // True only when the last load got a non-null price list for the selected id.
        return _currentPriceList != null;
    }

    public int getRowCount() {
        return _data.getItemCount();
    }

    public int getFieldCount() {
        // Kept equal to the printable column count so that the screen and print layouts show the
        // same columns.
        return _short ? 5 : 11;
    }

    public String getFieldHeader(int fieldIndex) {

        // Zero marks an index without a header and becomes an empty string.
        int resid = 0;

        if (_short) {
            switch (fieldIndex) {
                case 0:
                    resid = R.string.report_van_remainder_name;
                    break;
                case 1:
                    resid = R.string.report_van_remainder_begin_amount;
                    break;
                case 2:
                    resid = R.string.report_van_remainder_sales_short;
                    break;
                case 3:
                    resid = R.string.report_van_remainder_current_amount_short;
                    break;
                case 4:
                    resid = R.string.report_van_remainder_price;
                    break;
            }
        } else {
            switch (fieldIndex) {
                case 0:
                    resid = R.string.report_van_remainder_name;
                    break;
                case 1:
                    resid = R.string.report_van_remainder_code;
                    break;
                case 2:
                    resid = R.string.report_van_remainder_remainder_yesterday;
                    break;
                case 3:
                    resid = R.string.report_van_remainder_begin_amount;
                    break;
                case 4:
                    resid = R.string.report_van_remainder_van_add;
                    break;
                case 5:
                    resid = R.string.report_van_remainder_sales_short;
                    break;
                case 6:
                    resid = R.string.report_van_remainder_current_amount_short;
                    break;
                case 7:
                    resid = R.string.report_van_remainder_price;
                    break;
                case 8:
                    resid = R.string.report_van_remainder_goods_stock_short;
                    break;
                case 9:
                    resid = R.string.report_van_remainder_prepacking;
                    break;
                case 10:
                    resid = R.string.report_van_remainder_van_add2_short;
                    break;
            }
        }

        return resid == 0 ? "" : OptimumApplication.app().getString(resid);
    }

    public String getField(int rowIndex, int fieldIndex) {

        // rowIndex must lie within the data's item range, because no check is done here, unlike in
        // getItemToastText.
        VanRemainderItem item = _data.getItem(rowIndex);
        // Quantities go through ToString.amount, cost through ToString.money and prepacking
        // through ToString.real; an unknown index returns an empty string.
        if (_short) {
            switch (fieldIndex) {
                case 0:
                    return item.name;
                case 1:
                    return ToString.amount(item.begin_amount);
                case 2:
                    return ToString.amount(item.sales);
                case 3:
                    return ToString.amount(item.current_amount);
                case 4:
                    return ToString.money(item.cost);
            }
        } else {
            switch (fieldIndex) {
                case 0:
                    return item.name;
                case 1:
                    return item.code;
                case 2:
                    return ToString.amount(item.remainder_yesterday);
                case 3:
                    return ToString.amount(item.begin_amount);
                case 4:
                    return ToString.amount(item.van_add);
                case 5:
                    return ToString.amount(item.sales);
                case 6:
                    return ToString.amount(item.current_amount);
                case 7:
                    return ToString.money(item.cost);
                case 8:
                    return ToString.amount(item.goods_stock);
                case 9:
                    return ToString.real(item.prepacking);
                case 10:
                    return ToString.amount(item.van_add2);
            }
        }
        return "";
    }

    public void update() {
        // Clearing the changed flag before reloading means a later update with no new filter
        // change does nothing.
        if (_filter.isChanged()) {
            _filter.setUnchanged();
            loadData();
        }
    }

    @Override
    public String getReportStatus() {

        // The totals cover the whole last load and fill the localized format with the amount
        // first, then the money value.
        double cost = _data.getSummVanCost();
        double amount = _data.getSummVanAmount();
        String format = OptimumApplication.app().getString(R.string.report_van_remainder_status);
        return String.format(
                format,
                ToString.amount(amount), ToString.money(cost));

    }

    public String getItemToastText(int position) {

        String s = null;

        // Returns null for a position outside the rows; otherwise it returns the name and the code
        // on two lines.
        if (position >= 0 && position < _data.getItemCount()) {
            VanRemainderItem item = _data.getItem(position);
            s = OptimumApplication.app()
                    .getString(R.string.report_van_remainder_name) + ": " + item.name
                    + "\n" +
                    OptimumApplication.app()
                            .getString(R.string.report_van_remainder_code) + ": " + item.code;
        }

        return s;
    }

    private void createFilter() {

        VanRemainderReportFilter.Parameters p = new VanRemainderReportFilter.Parameters();
        p.itemsFilterParameters = new ItemsFilter.Parameters();

        p.itemsFilterParameters.filterName = OptimumApplication.app()
                .getString(R.string.catalog_filter_caption);

        p.itemsFilterParameters.rootElementName = OptimumApplication.app()
                .getString(R.string.catalog_root_caption);
        // The whole product hierarchy is the catalog, and the filter later roots its product list
        // at this tree.
        p.itemsFilterParameters.catalog = Products.getProductHierarchy();

        p.itemsFilterParameters.documentTypeFilter = ProductFilters.documentTypeFilter(null);

        p.commonCaption = OptimumApplication.app()
                .getString(R.string.pricelist_filter_caption);

        // prices
        p.priceValues = Products.getPriceLists();
        // With no price lists, the filter still gets one "not set" choice with id -1, so it always
        // has at least one value.
        if (p.priceValues == null || p.priceValues.size() == 0) {
            ArrayList<EnumerableFilter.Value> v = new ArrayList<EnumerableFilter.Value>();
            v.add(new EnumerableFilter.Value(
                    -1, OptimumApplication.app().getString(R.string.not_set)));
            p.priceValues = v;
        }

        p.van = _van;

        _filter = new VanRemainderReportFilter(p);
    }

    private void loadData() {

        // The selected id, or -1 when nothing is selected, is looked up; whatever comes back,
        // including null, is kept and checked by isPriceListAvaliable.
        _currentPriceList = Products.getPriceList(_filter.getPriceListFilterValue());

        IProductsList productList = _filter.createProductList();
        // Each load replaces the data object whole rather than updating earlier rows in place.
        _data = new VanRemainderData(_short, _currentPriceList, productList, _van);

    }

    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        return _data.getReportData();
    }
}
