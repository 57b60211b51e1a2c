/*
 * One cash report row: ruble sum, dollar equivalent and dollar rate.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class CashReportItem extends ReportItem
{
	public double summRub;
	public double summUSD;
	public double usdRate;
}
