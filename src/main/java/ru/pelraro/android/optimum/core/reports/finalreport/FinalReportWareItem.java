/*
 * Holds one document row for the ware table: its number, type name, date, print-copy count and
 * signed total.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class FinalReportWareItem extends ReportItem {
	public Date orDate;
	public int printCopiesCount;
	public String orNumber;
	public String orTypeName;
	public double orItemsAmount;
}
