/*
 * Holds one report row as public fields, filled from query columns 1 through 8; paymentTypeServ
 * decides which printed column receives docSum.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

/** Defines one row on Registry report
 */
public class RegistryReportItem extends ReportItem {
	
	public int  paymentTypeServ;
	public String docId;
	public Date   date;
	public String client;
	public String address;
	public double debtSum;
	public String paymentType;
	public double docSum;

}
