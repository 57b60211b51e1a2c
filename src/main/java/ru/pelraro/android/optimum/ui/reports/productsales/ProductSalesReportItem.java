/*
 * Plain holder for one product line of the sales report, with quantity columns.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

public class ProductSalesReportItem
{
	public String group;
	public String code;
	public String name;
	public int initialRest;
	public int sell;
	public int rest;
	public int loaded;
	public int iid;
}
