/*
 * Plain record for one registry row; RegistryReportData fills docId, date, client, address and
 * docSum, leaving the payment fields and debtSum at their defaults.
 */
package ru.pelraro.android.optimum.core.reports.registry;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class RegistryReportItem extends ReportItem {
	public int paymentTypeServ;
	public String paymentType;
	public String docId;
	public Date date;
	public String address;
	public double debtSum;
	public double docSum;
	public String client;
}
