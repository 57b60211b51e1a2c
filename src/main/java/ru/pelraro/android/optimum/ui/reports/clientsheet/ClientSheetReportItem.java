/*
 * Stores one row's sales in a lazily created map from day-start time in milliseconds to amount.
 * The setter and getter both truncate the date with DateUtil.dateOnly, so any time on the same day
 * hits the same entry. A missing map or key gives null.
 */
package ru.pelraro.android.optimum.ui.reports.clientsheet;

import java.util.Date;
import java.util.TreeMap;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class ClientSheetReportItem extends ReportItem {

	public void setAmountAtDate(Date date, double amount){
	
		if (_sales == null){
			
			_sales = new TreeMap<Long, Double>();
		}

		long key = DateUtil.dateOnly(date).getTime();
		
		_sales.put(key, amount);
	}
	
	public Double getAmountAtDate(Date date){

		if (_sales == null){
			
			return null;
		}

		long key = DateUtil.dateOnly(date).getTime();
		
		return _sales.get(key);
	}
	
	private TreeMap<Long, Double> _sales;
}
