/*
 * Shows the van stock remainder report as a table in either a short five-column layout or a full
 * eleven-column layout, chosen once by the constructor flag. Rows come from a VanRemainderData
 * built by loadData from the price list named in the arguments. Each row is a VanRemainderItem
 * whose numbers are formatted as amounts or money. The same data object also backs the printable
 * form, the status line and the per-row toast text. The product tree list is only read when
 * loadData runs, so setProductTreeList must be called before update for the list to reach the
 * data.
 */
package ru.pelraro.android.optimum.core.reports.vanremainder;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.ICatalogable;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VanRemainderReportView extends Report implements ICatalogable{
	
	/**
	 * Rebuilt on each loadData call, so every getter reads the data from the latest constructor or
	 * update arguments.
	 */
	private VanRemainderData _data;
	/**
	 * Fixed at construction. It picks the column set, the report type and the print title.
	 */
	private boolean _short;
	private Context _context;
	/**
	 * Stays null until setProductTreeList is called, so the data built by the constructor always
	 * receives null here.
	 */
	private List<ProductTreeItem> _productList;
	
	public VanRemainderReportView(Context context, Bundle extra, boolean bShort) {
		_short = bShort;
		_context = context;
		loadData(extra);
	}
	
	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}
	
	@Override
	public int getFieldCount() {
		// These counts match the case ranges in getFieldHeader and getField: 0 to 4 for short and
		// 0 to 10 for full.
		return _short ? 5 : 11;
	}
	
	@Override
	public String getFieldHeader(int field) {
		// Zero means no column matched, so an index outside the range gives an empty header
		// instead of a resource lookup.
		int resid = 0;
		if(_short){
			switch(field){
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
		}
		else{
			switch(field){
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
		// For example, field 7 in the full layout resolves to the price header, while field 7 in
		// the short layout leaves resid at 0 and returns "".
		return resid == 0 ? "" : _context.getString(resid);
	}
	
	@Override
	public String getField(int row, int field) {
		VanRemainderItem item = _data.getItem(row);
		if(_short){
			switch(field){
			case 0:
				return item.name;
			case 1:
				return ToString.amount(item.begin_amount);
			case 2:
				return ToString.amount(item.sales);
			case 3:
				return ToString.amount(item.current_amount);
			case 4:
				return RounderUtils.money(item.cost);
			}
		}
		else{
			switch(field){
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
				return RounderUtils.money(item.cost);
			case 8:
				return ToString.amount(item.goods_stock);
			case 9:
				return ToString.amount(item.prepacking);
			case 10:
				return ToString.amount(item.van_add2);
			}
		}
		// Reached for any column index outside the layout's range.
		return "";
	}

	@Override
	public void update(Bundle args) {
		loadData(args);
	}

	@Override
	public int getReportType() {
		return _short ? Attributes.Value.REPORT_OST_VAN_SHORT : Attributes.Value.REPORT_OST_VAN;
	}
	
	@Override
	public boolean isPrintable() {
		return true;
	}
	
	@Override
	public IPrintableReport getPrintable(Bundle args) {
		return new VanRemainderReportPrintable(_context,
				_context.getString(_short ? R.string.REPORT_OST_VAN_SHORT
						: R.string.REPORT_OST_VAN), _data);
	}
	
	@Override
	public String getReportStatus() {
		double summVanCost = _data.getSummVanCost();
		double summVanAmount = _data.getSummVanAmount();
		return String.format(_context.getString(R.string.report_van_remainder_status), 
				ToString.amount(summVanAmount),
				RounderUtils.money(summVanCost));
	}

	/**
	 * Returns two lines, "name: <name>" and "code: <code>". For a position outside 0 to count-1,
	 * for example 3 when there are 3 rows, it returns null.
	 */
	public String getItemToastText(int position) {
		if(position >= 0 && position < _data.getItemCount()){
			VanRemainderItem data = _data.getItem(position);
			return  new StringBuilder()
			.append(_context.getString(R.string.report_van_remainder_name))
			.append(": ").append(data.name).append("\n")
			.append(_context.getString(R.string.report_van_remainder_code))
			.append(": ").append(data.code).toString();
		}
		return null;
	}
	
	/**
	 * Init report object
	 */
	private void loadData(Bundle args){
		// When the key is missing, -1 is passed on as the price list id.
		int pricelistId = args.getInt("key_pricelist", -1);
		PriceList pricelist = Products.getPriceList(pricelistId);
		_data = new VanRemainderData(_short, pricelist, _productList);
	}

	
	@Override
	public void setProductTreeList(List<ProductTreeItem> list) {
		_productList = list;
	}
}
