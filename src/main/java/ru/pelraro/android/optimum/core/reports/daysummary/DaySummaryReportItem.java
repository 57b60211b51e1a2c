/*
 * Holds one day-summary row; orID is -1 on the totals row.
 */
package ru.pelraro.android.optimum.core.reports.daysummary;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class DaySummaryReportItem extends ReportItem {
	
	public String orNumber;
    public Double orSumRoubles;
    public Double sum_amount;	
    public int orID;
}
