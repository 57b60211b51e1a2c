/*
 * Holds one product row of the van stock report as public fields; VanRemainderData fills it, and
 * the screen and print views read it by index.
 */
package ru.pelraro.android.optimum.ui.reports.vanremainder;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class VanRemainderItem extends ReportItem {
	public String name;
	public String code;
	public double remainder_yesterday;
	public double begin_amount;
	public double van_add;
	public double sales;
	public double current_amount;
	public double cost;
	public double goods_stock;
	public double prepacking;
	public double van_add2;

}
