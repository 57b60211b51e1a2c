/*
 * Holds one document row filled by DocumentsReportData's mapper; docState combines a status mark
 * with a type letter, and docDate is converted from a stored number.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

/*
 *  Item of documents report.
 */

public class DocumentsReportItem extends ReportItem  {

	public String docNumber;
	public Date docDate;
	public int docId;
	public int docType;
	public String docState;
	public double docSumRoubles;
	public int clientID;
	public String clientShortName;
	public String clientAddress;
	
}
