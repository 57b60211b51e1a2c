/*
 * Holds one payment row as plain public fields. orMasterNumber fills the paid-document column of
 * the printable report, and shippingType is empty unless all-payments mode was used.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportPayDocItem extends ReportItem
{
	public String orNumber;
	public String orMasterNumber;
	public Date orDate;
	public int clientID;
	public double orItemsSum;
	public String shippingType;
}
