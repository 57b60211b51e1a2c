/*
 * Public-field record for one deleted order, filled by the mapper in FinalReportDelData; posAmount
 * counts merged rows and orItemsSum adds up their sums.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class FinalReportDelDocItem extends ReportItem
{
	public int orID;
	public String orNumber;
	public Date orDate;
	public Date printDate;
	public Date delDate;
	public int clientID;
	public int paymentID;
	public String paymentName;
	public int priceListID;
	public String priceListName;
	public double totalAmount;
	public int posAmount;
	public double orItemsSum;
}
