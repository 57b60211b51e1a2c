/*
 * Presents the TTN report: products in the van, filtered by catalog node and valued with a chosen
 * price list. The constructor loads the van, builds the TtnReportFilter, then calls loadData.
 * loadData resolves the selected price list, asks the filter for the matching products and builds
 * a new TtnReportData. Row and field accessors read that data object and format numbers with
 * ToString, and update rebuilds it only after the filter has changed.
 */
package ru.pelraro.android.optimum.ui.reports.ttn;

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
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TtnReportView extends Report {
	
	private final static int DISPLAYABLE_FIELD_COUNT = 5;
	
	private PriceList _currentPriceList;
    private TtnReportData _data;
    private TtnReportFilter _filter;
    private Van _van;
    
    public TtnReportView () {
    	// _van must be set before createFilter, which hands it to the filter's product test.
    	_van = PersistentFacade.getInstance().get(Van.class, -1);
    	
    	createFilter();
		loadData();
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_TTN;
    }

    @Override
    public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_TTN);
    }

    @Override
    public CompositeFilter getFilter() {
        return _filter;
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        return DISPLAYABLE_FIELD_COUNT;
    }

    @Override
    public String getFieldHeader(int fieldIndex) {
		// Indices outside 0 to 4 leave resId at 0 and give an empty header.
		int resId = 0;
		switch (fieldIndex) {
			case 0:
				resId = R.string.report_ttn_name;
				break;
			case 1:
				resId = R.string.report_ttn_amount;
				break;
			case 2:
				resId = R.string.report_ttn_unit;
				break;
			case 3:
				resId = R.string.report_ttn_cost;
				break;
			case 4:
				resId = R.string.report_ttn_sum;
				break;
			default: break;
		}
		return resId == 0 ? "" : OptimumApplication.app().getString(resId);
    }
    
    @Override
	public String getField(int rowIndex, int fieldIndex) {
    	
        TtnReportItem item = _data.getItem(rowIndex);
        String value = "";

        // Amount, price and sum are formatted with ToString.amount; any index outside 0 to 4 gives
        // an empty string.
        switch (fieldIndex) {
        case 0:
            value = item.name;
            break;
        case 1:
            value = ToString.amount(item.amount);
            break;
        case 2:
            value = item.unit;
            break;
        case 3:
            value = ToString.amount(item.cost);
            break;
        case 4:
            value = ToString.amount(item.sum);
        	break;
        default:
        	value = "";
        	break;
        }

        return value;
    }

    @Override
    public void update() {
        // The changed flag is cleared before reloading, so repeated calls without new filter input
        // do no work.
        if (_filter.isChanged()) {
            _filter.setUnchanged();
            loadData();
        }
    }
	
	@Override
	public String getReportStatus() {
		double sum = _data.getSummVanCost();
		double amount = _data.getSummVanAmount();
		
		// Netto and brutto totals come from database queries for those product attributes; a null
		// result counts as 0.
		DbOperation netto = DbOperations.getTtnReportProductsAttr(Attributes.ID.ATTR_NETTO);
		Double nVal = PersistentFacade.getInstance().get(Double.class, netto);

		DbOperation brutto = DbOperations.getTtnReportProductsAttr(Attributes.ID.ATTR_BRUTTO);
		Double bVal = PersistentFacade.getInstance().get(Double.class, brutto); 
		
		String amountFormatted = ToString.amount(amount);
		String sumFormatted = ToString.money(sum);
		String nettoFormatted = ToString.real(nVal == null ? 0 : (Double) nVal);
		String bruttoFormatted = ToString.real(bVal == null ? 0 : (Double) bVal);
		
		String result = OptimumApplication.app().getString(
				R.string.report_ttn_status);
		
		// The status resource receives four arguments in this order: total amount, total cost,
		// netto, brutto.
		result =  String.format(result, amountFormatted, sumFormatted,
				nettoFormatted, bruttoFormatted);
		
		return result;
	}
	
	public TtnReportData getReportDataObj() {
		return _data;
	}
	
	@Override
	public boolean isPriceListAvaliable(){
		// False when Products.getPriceList gave null, in which case TtnReportData loaded no rows.
		return (_currentPriceList != null);
	}
	
	public PriceList getCurrentPriceList() {
		return _currentPriceList;
	}
	
	public double getTotalSumm() {
		// Gives the same total as the cost shown in getReportStatus: van amount times price,
		// summed over every listed product.
		return _data.getSummVanCost();
	}
	
    private void createFilter() {
		TtnReportFilter.Parameters parameters = new TtnReportFilter.Parameters();
		parameters.itemsFilterParameters = new ItemsFilter.Parameters();
		parameters.itemsFilterParameters.filterName = OptimumApplication
				.app().getString(R.string.catalog_filter_caption);
		parameters.itemsFilterParameters.rootElementName = OptimumApplication
				.app().getString(R.string.catalog_root_caption);
		parameters.itemsFilterParameters.catalog = Products.getProductHierarchy();
		parameters.itemsFilterParameters.documentTypeFilter = ProductFilters
				.documentTypeFilter(null);
		parameters.commonCaption = OptimumApplication.app().getString(
				R.string.pricelist_filter_caption);
		parameters.priceValues = Products.getPriceLists();
		// With no price lists, a single not-set value with id -1 is offered, so the price-list
		// filter is still given one value.
		if (parameters.priceValues == null || parameters.priceValues.size() == 0) {
			ArrayList<EnumerableFilter.Value> v = new ArrayList<EnumerableFilter.Value>();
            v.add(new EnumerableFilter.Value(-1, OptimumApplication.app().getString(R.string.not_set)));
            parameters.priceValues = v;
		}
		parameters.van = _van;
		_filter = new TtnReportFilter(parameters);
	}

	private void loadData() {
		
		// The price list is looked up by the id of the selected filter value, which is -1 when the
		// filter has no values or the not-set entry is chosen.
		PriceList priceList = Products.getPriceList(_filter.getPriceListFilterValue());
		_currentPriceList = priceList;
		
		IProductsList productList = _filter.createProductList();
		// A new data object replaces the old one on every load, so references taken earlier from
		// getReportDataObj keep the old rows.
		_data = new TtnReportData(priceList, productList, _van);
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _data.getReportData();
	}

}
