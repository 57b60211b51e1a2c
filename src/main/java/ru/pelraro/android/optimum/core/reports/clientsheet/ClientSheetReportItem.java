/*
 * Holds one row's sale amounts keyed by day; the map is created on the first write.
 */
package ru.pelraro.android.optimum.core.reports.clientsheet;

import java.util.Date;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.ReportItem;

/**
 *	Report item. Header - item name
 *
 */
public class ClientSheetReportItem extends ReportItem {

	/**
	 * Keys are millisecond times of dates truncated to the day, so a lookup with any time on that
	 * day finds the amount.
	 */
	private TreeMap<Long, Double> _sales;
	
	public void setAmountAtDate(Date date, double amount) {
		if (_sales == null)
			_sales = new TreeMap<Long, Double>();
		
		long dt = DateUtils.dateOnly(date).getTime();
		_sales.put(dt, amount);
	}
	
	/**
	 * Returns null both before any amount is set and for days that have no amount.
	 */
	public Double getAmountAtDate(Date date) {
		if (_sales == null)
			return null;
		
		long dt = DateUtils.dateOnly(date).getTime();
		return _sales.get(dt);
	}
}
