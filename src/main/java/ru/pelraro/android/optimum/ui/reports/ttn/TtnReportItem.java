/*
 * Public fields of one TTN row; TtnReportData sets sum to amount times price.
 */
package ru.pelraro.android.optimum.ui.reports.ttn;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class TtnReportItem extends ReportItem {

	public int id;
	public String name;
	public double amount;
	public String unit;
	public double cost;
	public double sum;

}
