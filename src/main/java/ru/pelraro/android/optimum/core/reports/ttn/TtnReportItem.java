/*
 * One TTN report row: product name, van amount, unit name, unit price, line sum and product id.
 */
package ru.pelraro.android.optimum.core.reports.ttn;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class TtnReportItem extends ReportItem {
	public String name;
	public double amount;
	public String unit;
	public double cost;
	public double sum;
	public int id;
}
