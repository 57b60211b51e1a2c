/*
 * One report row: document number and ID, plus money and quantities split into alcoholic,
 * non-alcoholic and total.
 */
package ru.pelraro.android.optimum.core.reports.alcoholdaysummary;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class AlcoholDaySummaryItem extends ReportItem {
	public String orNumber;
	public Double orSumRoublesAlc, orSumRoublesNonAlc, orSumRoublesTotal;
	public int sumAmountAlc, sumAmountTotal, sumAmountNonAlc, orID;
}
