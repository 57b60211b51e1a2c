/*
 * Holds one document summary row: item names and id, unit, quantity, price and line sum, set by
 * the query mapper.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class DocSummaryReportItem extends ReportItem  {

	public String itemFullName;
	public String itemShortName;
	public int iid;
	public int unitID;
	public String unitName;
	public double amount;
	public double price;
	public double sum;

}
