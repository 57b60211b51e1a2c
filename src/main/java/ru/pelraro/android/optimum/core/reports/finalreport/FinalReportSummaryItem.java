/*
 * Plain holder for one summary row, filled in by FinalReportSummaryData.loadData, with every field
 * starting at zero. Sums and percentages are doubles; counts and minutes are ints.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class FinalReportSummaryItem extends ReportItem
{
	public double salesSumm = 0;
	public double salesSumCash = 0;
	public double salesSumCredit = 0;
	public double printedPaymentsSum = 0;
	public double deletedSalesSum = 0;
	public double meanVisitDistribution = 0;
	public double averageDiscountPercent = 0;
	public int visitsCount = 0;
	public int visitsWithOrderCount = 0;
	public int totalWastedTimeMinutes = 0;
}
