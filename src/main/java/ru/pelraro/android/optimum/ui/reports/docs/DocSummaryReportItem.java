/*
 * One product row of the document summary report: product identity and names, unit, price,
 * quantity and total sum.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class DocSummaryReportItem extends ReportItem
{
	public int iid; 
	public String itemShortName; 
	public String itemFullName;
	public double sum;
	public double amount;
	public double price;
	public int unitID; 
	public String unitName;
}
