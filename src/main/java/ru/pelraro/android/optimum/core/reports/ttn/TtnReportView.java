/*
 * Shows the TTN report as a five-column table with a status line. The constructor and update read
 * the chosen price-list id from the bundle, look up that price list, and rebuild TtnReportData
 * from it and the product list last given to setProductTreeList. loadData reads _productList at
 * the moment it runs, and the field is still null inside the constructor. So the first data set
 * has no rows, and setProductTreeList must be called before update for rows to appear. Row and
 * field getters read from the current data object, and getReportStatus adds two database totals to
 * the data's own totals.
 */
package ru.pelraro.android.optimum.core.reports.ttn;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.ICatalogable;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TtnReportView extends Report implements ICatalogable {
	
	/**
	 * Must match the cases 0 to 4 handled in getFieldHeader and getField.
	 */
	private static final int DISPLAYABLE_FIELD_COUNT = 5;
	
	private Context _context;	
	private TtnReportData _data;
	private List<ProductTreeItem> _productList;
	private PriceList _priceList;
	
	public TtnReportView(Context context, Bundle extras) {
		_context = context;
		loadData(extras);
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public String getFieldHeader(int index) {
		int s = 0;
		
		switch (index) {
		case 0:
			s = R.string.report_ttn_name;
			break;
		case 1:
			s = R.string.report_ttn_amount;
			break;
		case 2:
			s = R.string.report_ttn_unit;
			break;
		case 3:
			s = R.string.report_ttn_cost;
			break;
		case 4:
			s = R.string.report_ttn_sum;
			break;
		default:
			break;
		}
		
		// An index outside 0 to 4 leaves s at 0 and gives an empty header instead of a resource
		// lookup.
		return (s == 0) ? "" : _context.getString(s);
	}

	@Override
	public String getField(int row, int index) {
		// The row must lie in 0 to getRowCount()-1, since the item comes from ArrayList.get.
		TtnReportItem item = _data.getItem(row);
		String s = "";
		
		switch (index) {
		
		case 0: // name 
			s = item.name;
			break;
		case 1: // amount
			s = ToString.amount(item.amount);
			break;
		case 2: // unit
			s = item.unit;
			break;
		case 3: // cost
			s = ToString.amount(item.cost);
			break;
		case 4: // sum 
			s =  ToString.amount(item.sum);
			break;
		default:
			break;
		}
		
		return s;
	}

	@Override
	public void update(Bundle extras) {
		loadData(extras);
	}

	@Override
	public int getFieldCount() {
		return DISPLAYABLE_FIELD_COUNT;
	}

	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_TTN;
	}

	@Override
	public String getReportStatus() {
		
		double summVanCost = _data.getSummVanCost();
		double summVanAmount = _data.getSummVanAmount();
		
		// overdueAll and overdueActual are queried through the NETTO and BRUTTO attributes, and a
		// null result is printed as 0.
		DbOperation oper = DbOperations.getTtnReportProductsAttr(Attributes.ID.ATTR_NETTO);
		Double overdueAll = PersistentFacade.getInstance().get(Double.class, oper);
		
		oper = DbOperations.getTtnReportProductsAttr(Attributes.ID.ATTR_BRUTTO);
		Double overdueActual = PersistentFacade.getInstance().get(Double.class, oper);

		// The status format takes four arguments in this order: total van amount, total cost
		// rounded by RounderUtils.money, and the two attribute totals.
		String status = String.format(_context.getString(R.string.report_ttn_status), 
				ToString.amount(summVanAmount),	
				RounderUtils.money(summVanCost), 
				ToString.amount(overdueAll != null ? overdueAll : 0d), 
				ToString.amount(overdueActual != null ? overdueActual : 0d));
		
		return status;
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	public TtnReportData getReportDataObj() {
		return _data;
	}
	
	public PriceList getCurrentPriceList() {
		return _priceList;
	}
	
	public double getTotalSumm() {
		return _data.getSummVanCost();
	}
	
	private void loadData(Bundle extras) {
		
		// A missing key gives -1, which is passed to Products.getPriceList as it stands. Rows are
		// built only if that lookup returns a non-null price list.
		int priceListId = extras.getInt(TtnReportFilter.KEY_PRICELIST, -1);
		
		_priceList = Products.getPriceList(priceListId);
		
		// Each call replaces the data object, so earlier TtnReportItem references no longer
		// reflect the view.
		_data = new TtnReportData(_priceList, _productList);		
	}

	@Override
	public void setProductTreeList(List<ProductTreeItem> productList) {
		_productList = productList;
	}	
}
