/*
 * Backs the on-screen documents report: it builds a filter from localized captions, the stored
 * document types and the client list, then loads a DocumentsReportData for the filter's current
 * selection. Every row and status query reads that data object, and update replaces it after the
 * filter changes. Rows render as up to five text fields, and the client columns are hidden when a
 * single client is chosen. The view also decides from the selected document type which summary
 * figures may be shown, and hands out a printable wrapper over the same data.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentsReportView extends Report
{
    private DocumentsReportFilter _filter;
    private DocumentsReportData _data;

    
    public DocumentsReportView() {
        // The filter has to exist before update, because loading data reads its selection;
        // swapping these calls would hand the data a null filter.
        createFilter();
        update();
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public IPrintableReport getPrintable() {

        // A new wrapper on each call, bound to whatever data the last update loaded.
        return new DocumentsReportPrintable(_data);
    }
    
    
    @Override
    public void update() {
        // Rebuilds the data from scratch with the filter's current values; earlier items are
        // discarded.
        _data = new DocumentsReportData(_filter);
    }

    @Override
    public CompositeFilter getFilter() {
        return _filter;
    }

    private void createFilter() {
        DocumentsReportFilter.Parameters params = new DocumentsReportFilter.Parameters();
        params.reportDateFromCaption = OptimumApplication.app().getString(R.string.report_docs_filter_date_from);
        params.reportDateToCaption = OptimumApplication.app().getString(R.string.report_docs_filter_date_to);
        params.reportDocTypeCation = OptimumApplication.app().getString(R.string.report_docs_filter_doc_type);
        params.reportClientCaption = OptimumApplication.app().getString(R.string.report_docs_filter_client);
        params.reportAllClients = OptimumApplication.app().getString(R.string.report_docs_filter_all_clients);
        params.reportAllDocTypes = OptimumApplication.app().getString(R.string.report_docs_filter_all_doc_types);
        
        // Both lists become the choices offered by the filter.
        params.documentTypes = loadDocumentTypes();
        params.clients = Persons.getClients();
        _filter = new DocumentsReportFilter(params);
    }
    
    private ArrayList<DocumentType> loadDocumentTypes() {
        
        DbOperation dbo = DbOperations.getAllDocumentTypes();
        ArrayList<DocumentType> list = 
                PersistentFacade.getInstance().getCollection(DocumentType.class, dbo);
        // A null result from the persistence layer becomes an empty list, so the filter always
        // receives a list.
        if (list == null){
            list = new ArrayList<DocumentType>();
        } 
        
        return list;
    }
 

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_DOC;
    }

    @Override
    public String getReportCaption() {
        return OptimumApplication.app().getString(R.string.REPORT_DOCUMENTS);
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        // With no client selected all five fields show; with one selected only fields 0 to 2, as
        // client name and address would repeat on every row.
        return (_filter.getClient() == null) ? 5 : 3;
    }

    @Override
    public String getField(int row, int field) {
        DocumentsReportItem item = _data.getItem(row);
        String s;
        switch (field) {
        case 0:
            // Joins the state mark and the document number, e.g. a mark "A" and number "105" give
            // "A: 105".
            s = item.docState + ": " + item.docNumber;
            break;
        case 1:
            s = ToString.date(item.docDate);
            break;
        case 2:
            s = ToString.money(item.docSumRoubles);
            break;
        case 3:
            s = item.clientShortName;
            break;
        case 4:
            s = item.clientAddress;
            break;
        default:
            // Field indexes past 4 render as empty text.
            s = "";
            break;
        }

        return s;
    }

    @Override
    public String getFieldHeader(int field) {
        String s;

        switch (field) {
        case 0:
            s = OptimumApplication.app().getString(R.string.report_docs_type_status_and_number);
            break;
        case 1:
            s = OptimumApplication.app().getString(R.string.report_docs_data);
            break;
        case 2:
            s = OptimumApplication.app().getString(R.string.report_docs_summ);
            break;
        case 3:
            s = OptimumApplication.app().getString(R.string.report_docs_client);
            break;
        case 4:
            s = OptimumApplication.app().getString(R.string.report_docs_address);
            break;
            default:
                s = "";
                break;
        }
        return s;
    }

    @Override
    public String getReportStatus() {
        int count = _data.getItemCount();
        
        // The item count is substituted into the localized total-count template.
        String status = OptimumApplication.app().getString(R.string.report_docs_total_amount, count);

        return status;
    }
    
    public boolean isAllDocsSummaryEnabled(){
        boolean enabled = false;
        DocumentType dt = _filter.getDocumentType();
        // A null document type from the filter leaves this summary disabled.
        if (dt != null){
            // Only type ids 0, 1, 2, 60 and 72 enable the all-documents summary; e.g. id 15 falls
            // to default and returns false.
            switch(dt.id()){
            case 0:
            case 1:
            case 2:
            case 60:
            case 72:
                enabled = true;
                break;
            default:
                break;
            }            
        }
        
        
        return enabled;
    }
    
    public boolean isAcceptedDocsSummaryEnabled(){
        boolean enabled = false;
        DocumentType dt = _filter.getDocumentType();
        if (dt != null){
            // The accepted-documents summary allows only type ids 0 and 1, a subset of those
            // allowed above.
            switch(dt.id()){
            case 0:
            case 1:
                enabled = true;
                break;
            default:
                break;
            }
        }
        return enabled;
    }

    public boolean isUnacceptedDocsSummaryEnabled(){
        // The unaccepted summary follows exactly the same rule as the accepted one.
        return isAcceptedDocsSummaryEnabled();
    }

    
    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        // Delegates to the data object loaded by the last update.
        return _data.getReportData();
    }
    
}
