/*
 * Read-only view of a sales report over a date range: rows are read by index below getItemCount,
 * alongside aggregate sell, load, rest and initial-rest totals.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.IReportData;

public interface ISalesReportData extends IReportData
{
	public int getReportTypeID();

	public Date startDate();

	public Date endDate();

	public IRow getItem(int row);

	public int getItemCount();
	
	public int getSellTotal();
	
	public int getLoadTotal();

	public int getRestTotal();
	
	public int getInitialRestTotal();
}
