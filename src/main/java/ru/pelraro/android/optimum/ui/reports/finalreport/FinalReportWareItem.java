/*
 * Holds one document row of the report. The amount is signed by document type, and both views show
 * its absolute value.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportWareItem extends ReportItem {
	public String orNumber;
	public String orTypeName;
	public Date orDate;
	public double orItemsAmount;
	public int printCopiesCount;
}
