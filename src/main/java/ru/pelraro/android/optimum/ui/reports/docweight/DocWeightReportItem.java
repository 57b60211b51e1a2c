/*
 * One row of the document weight report: document identity, client, sum, weight and the combined
 * state and type mark shown on screen.
 */
package ru.pelraro.android.optimum.ui.reports.docweight;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class DocWeightReportItem extends ReportItem {
    public String docState;
    public int docId;
    public int clientID;
    public String clientShortName;
    public String clientAddress;
    public double docSumRoubles;
    public int docType;
    public String docNumber;
    public Date   docDate;
    public double docWeight;
}
