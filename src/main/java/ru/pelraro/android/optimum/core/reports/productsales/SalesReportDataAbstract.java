/*
 * Holds what both sales data classes share: the period dates, the item list, the sell total and
 * the row access that ISalesReportData requires. Subclasses fill _items and _sellTotal during
 * construction. getReportData returns the live list itself, not a copy.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.ReportItem;

public abstract class SalesReportDataAbstract<T extends ReportItem> implements ISalesReportData {

	protected ArrayList<T> _items = new ArrayList<T>();
	protected int _sellTotal = 0;
	protected Date _startDate;
	protected Date _endDate;

	public SalesReportDataAbstract(Date startDate, Date endDate) {
		_startDate = startDate;
		_endDate = endDate;
	}

	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public IRow getItem(int index) {
		IRow result = null;

		// Items must implement IRow as well as ReportItem; otherwise an error is logged and null
		// is returned.
		ReportItem item = _items.get(index);
		if (item instanceof IRow)
			result = (IRow)item;
		else
			Logger.error("SalesReportDataAbstract", "Could not cast to IRow. It's not ok! It is requirement!");

		return result;
	}

	@Override
	public Date startDate() {
		return _startDate;
	}

	@Override
	public Date endDate() {
		return _endDate;
	}

	@Override
	public int getSellTotal() {
		return _sellTotal;
	}
	
	@Override
	public ArrayList<T> getReportData()
	{ 
		return _items; 
	}
}
