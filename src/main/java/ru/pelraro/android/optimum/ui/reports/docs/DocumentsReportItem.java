package ru.pelraro.android.optimum.ui.reports.docs;

import java.util.Date;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

/**
 * One row of the documents report; fields are filled by the report data loader and read by the
 * view and printable.
 */
public class DocumentsReportItem extends ReportItem {
	 /** Doc status and type sign. */
    public String docState;
    
    /** Individual doc ID. */
    public int docId;
    /**
     * Client identifier and short display name of the document's client.
     */
    public int clientID;
    public String clientShortName;
    
    /** Client address. */
    public String clientAddress;
    
    /** Doc summ in Roubles. */
    public double docSumRoubles; 
    
    /** Document type. */
    public int docType;
    
    /** Doc num. */
    public String docNumber;
    
    /** Doc date. */
    public Date   docDate;    
}
