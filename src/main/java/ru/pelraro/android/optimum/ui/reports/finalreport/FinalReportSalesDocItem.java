/*
 * Mutable holder for one sales document of the final report. FinalReportSalesData fills it from a
 * query row and, for multi-row documents, merges it in place so that totalAmount and posAmount
 * cover all of its rows.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportSalesDocItem extends ReportItem {

	public int orID = 0;
	public String orNumber;
	public Date orDate;
	public double orItemsSum;
	public int clientID;
	public int creditDays;
	public Date printDate;
	public int printCount;
	public int paymentType;
	public String paymentName;
	public int paymentID;
	public String paymentDate;
	public int priceListID;
	public String priceListName;
	public String shippingType;
	public double totalAmount;
	public double orItemsSumNoTax;
	public int posAmount;

	public FinalReportSalesDocItem() {

	}
}
