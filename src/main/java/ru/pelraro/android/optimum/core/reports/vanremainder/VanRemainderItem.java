/*
 * One van-remainder row as filled by VanRemainderData. begin_amount repeats remainder_yesterday,
 * and goods_stock repeats current_amount.
 */
package ru.pelraro.android.optimum.core.reports.vanremainder;

import ru.pelraro.android.optimum.core.reports.ReportItem;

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
