package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

/**
 * Plain holder of the summary figures; every field starts at zero so a missing source still prints
 * as 0.
 */
public class FinalReportSummaryItem extends ReportItem {
	
	// sales sums
	public double salesSumm = 0;
	public double salesSumCash = 0;
	public double salesSumCredit = 0;
	public double printedPaymentsSum = 0;
	public double deletedSalesSum = 0;
	
	// mean visit distribution
	public double meanVisitDistribution = 0;
	
	// average sales discount percent
	 
	public double averageDiscountPercent = 0;
	
	// visits count
	public int visitsCount = 0;
	public int visitsWithOrderCount = 0;
	
	// total invoicing time in minutes
	
	public int totalWastedTimeMinutes = 0;
	
	
}
