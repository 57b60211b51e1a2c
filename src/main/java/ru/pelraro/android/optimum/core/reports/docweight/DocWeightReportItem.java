/*
 * Holds one row of the document weight report; DocWeightReportData's query mapper fills it field
 * by field and DocWeightReportView reads it.
 */
package ru.pelraro.android.optimum.core.reports.docweight;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class DocWeightReportItem extends ReportItem
{
    public int docId;
    public int docType;
    public String docState;
    public String docNumber;
    public Date docDate;
    public double docSumRoubles;
    public int clientID;
    public String clientShortName;
    public String clientAddress;
    public double docWeight;
}
