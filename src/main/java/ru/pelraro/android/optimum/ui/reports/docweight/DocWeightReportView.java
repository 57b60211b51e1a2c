/*
 * Drives the on-screen document weight report. It builds a filter from localized captions, a fixed
 * set of document types, the client list and a shipping choice, then loads a DocWeightReportData
 * for the current selection; update swaps in fresh data after the filter changes. Rows render as
 * up to six text fields, and the status line shows total weight, total sum and document count.
 * Tapping a row opens the matching document through the given controller.
 */
package ru.pelraro.android.optimum.ui.reports.docweight;

import android.content.res.Resources;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.data.ReportDataController;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocWeightReportView extends Report
{
    private DocWeightReportFilter _filter;
    private DocWeightReportData _data;

    public DocWeightReportView() {
        // The filter comes first, since update reads its selection to load data.
        createFilter();
        update();
    }

    @Override
    public void update() {
        // Replaces the data wholesale; row positions from the old data no longer apply.
        _data = new DocWeightReportData(_filter);
    }

    @Override
    public CompositeFilter getFilter() {
        return _filter;
    }

    private void createFilter() {
        DocWeightReportFilter.Parameters params = new DocWeightReportFilter.Parameters();
        params.reportDateFromCaption = OptimumApplication.app().getString(R.string.report_docweight_filter_date_from);
        params.reportDateToCaption = OptimumApplication.app().getString(R.string.report_docweight_filter_date_to);
        params.reportDocTypeCation = OptimumApplication.app().getString(R.string.report_docweight_filter_doc_type);
        params.reportClientCaption = OptimumApplication.app().getString(R.string.report_docweight_filter_client);
        params.reportAllClients = OptimumApplication.app().getString(R.string.report_docweight_filter_all_clients);
        params.reportAllDocTypes = OptimumApplication.app().getString(R.string.report_docweight_filter_all_doc_types);
        params.reportShippingCaption = OptimumApplication.app().getString(R.string.report_docweight_filter_shipping);
        
        Resources res = OptimumApplication.app().getResources();
        // Captions for the shipping choices; the filter treats a choice with an id above zero as
        // shipping.
        params.reportShippingValues = res.getStringArray(R.array.boolean_filter_values);
        
        params.documentTypes = loadDocumentTypes();
        params.clients = Persons.getClients();
        
        _filter = new DocWeightReportFilter(params);
    }
    
    private ArrayList<DocumentType> loadDocumentTypes() {
        // Only these type ids are offered, in this order; ids that DocumentTypes does not return
        // are skipped, so the list may be shorter.
        int[] ids = { 
                0, 
                15,
                1,
                2,
                };
        
        ArrayList<DocumentType> list = new ArrayList<DocumentType>();
        for (int id : ids){
            DocumentType dt = DocumentTypes.get(id);
            if (dt != null){
                list.add(dt);
            }
        }

        return list;
    }
 

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_DOC_WEIGHT;
    }

    @Override
    public String getReportCaption() {
        return OptimumApplication.app().getString(R.string.REPORT_DOC_WEIGHT);
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        // With no client selected all six fields show; with one selected only fields 0 to 3, since
        // client name and address would be the same on every row.
        return (_filter.getClient() == null) ? 6 : 4;
    }

    @Override
    public String getField(int row, int field) {
        DocWeightReportItem item = _data.getItem(row);
        String s;
        switch (field) {
        case 0:
            // E.g. mark "+" and number "105" give "+: 105".
            s = item.docState + ": " + item.docNumber;
            break;
        case 1:
            s = ToString.date(item.docDate);
            break;
        case 2:
            s = ToString.money(item.docSumRoubles);
            break;
        case 3:
            // Weight uses ToString.real, the same format as the total weight in the status line.
            s = ToString.real(item.docWeight);
            break;
        case 4:
            s = item.clientShortName;
            break;
        case 5:
            s = item.clientAddress;
            break;
        default:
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
            s = OptimumApplication.app().getString(R.string.report_docweight_data);
            break;
        case 2:
            s = OptimumApplication.app().getString(R.string.report_docweight_summ);
            break;
        case 3:
            s = OptimumApplication.app().getString(R.string.report_docweight_weight);
            break;
        case 4:
            s = OptimumApplication.app().getString(R.string.report_docweight_client);
            break;
        case 5:
            s = OptimumApplication.app().getString(R.string.report_docweight_address);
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
        double summ = _data.getTotalSumm();
        double weight = _data.getTotalWeight();
               
        // Weight and sum share the first line, separated by a space; the count goes on a second
        // line.
        String status = 
                OptimumApplication.app().getString(R.string.report_docweight_total_weight, ToString.real(weight)) + " " + 
                OptimumApplication.app().getString(R.string.report_docweight_total_summ, ToString.money(summ)) + "\n" + 
                OptimumApplication.app().getString(R.string.report_docweight_total_amount, count);

        
        return status;
    }
    
    public void handleItemClick(int position, ReportDataController dc) {
        
        // Positions outside the current rows are ignored instead of throwing.
        if (position < 0 || position >= _data.getItemCount()){
            return;
        }
        
        DocWeightReportItem item = _data.getItem(position);
        int orID = item.docId;
        // A document id of -1 opens nothing.
        if (orID != -1) {
            int masterFID = Persons.getAgent().id();
            // The document is identified by its id together with the current agent's id.
            Document.ID id = new Document.ID(orID, masterFID);
            dc.showDocument(id);
        }
    }

    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        // Delegates to the data loaded by the last update.
        return _data.getReportData();
    }
}
