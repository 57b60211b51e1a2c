/*
 * Holds one deleted-document row as plain public fields. FinalReportDelData adds up totalAmount
 * and orItemsSum across rows with the same orID, and posAmount counts those rows.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportDelDocItem extends ReportItem
{
	public int orID;
	public String orNumber;
	public Date orDate;
	public Date delDate;
	public Date printDate;
	public int paymentID;
	public String paymentName;
	public int priceListID;
	public String priceListName;
	public int clientID;
	public double totalAmount;
	public double orItemsSum;
	public int posAmount;
}
