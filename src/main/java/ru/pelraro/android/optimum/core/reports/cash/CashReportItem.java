/*
 * Single cash report row: rouble sum, its dollar equivalent and the rate used.
 */
package ru.pelraro.android.optimum.core.reports.cash;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class CashReportItem extends ReportItem {
	public double summRub, summUSD, usdRate;
}
