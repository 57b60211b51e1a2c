/*
 * Holds one sales order entry as read from the database and then merged by FinalReportSalesData.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

/**
 * Сохраняет данные о продажах: виды оплаты, суммы и т.д.
 */

public class FinalReportSalesDocItem extends ReportItem {
	/**
	 * Compared between consecutive rows so that rows of the same order are merged.
	 */
	public int orID = 0;
	public String orNumber;
	public Date orDate;
	public int clientID;
	public double orItemsSum;
	public double orItemsSumNoTax;
	public int paymentID;
	public int paymentType;
	public int creditDays;
	public String paymentName;
	public String paymentDate;
	public int printCount; // количество печатек
	public double totalAmount; // суммарное количество
	public Date printDate;
	public int priceListID;
	public String priceListName;
	/**
	 * Starts at 1 for each row and grows by one for every row merged into it.
	 */
	public int posAmount;
	public String shippingType;
}
