/*
 * Exposes loaded sales data: its period, indexed rows, report type and totals, where a total of -1
 * means the figure is not tracked.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.IReportData;

public interface ISalesReportData extends IReportData {
	public int getSellTotal();
	public int getLoadTotal();
	public int getRestTotal();
	public int getInitialRestTotal();

	public int getReportTypeID();

	public int getItemCount();
	public IRow getItem(int index);

	public Date startDate();
	public Date endDate();
}
