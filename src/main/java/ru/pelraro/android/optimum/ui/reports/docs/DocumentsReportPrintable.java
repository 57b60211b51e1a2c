/*
 * Adapts the documents report data to the printable-report contract as a single six-column table
 * printed through an asset-based form. The same object serves as the report and as its only table,
 * so getTable hands back itself and getTableCount reports one. Column headers and cell types are
 * fixed in parallel arrays at construction, and getCell reads each row straight from the data's
 * items, so the three column orders must stay aligned. Period dates, filter and selected client
 * are all read live from the data's filter.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class DocumentsReportPrintable implements IPrintableReport, IPrintableReportTable {

    /**
     * Asset name of the print layout loaded by the form built in the constructor.
     */
    private static final String PRINT_FORM_NAME  = "report_documents.opml";
    private final DocumentsReportData _data;
    private final String[] _columns;
    private final PrintableDataTypes[] _types;
    private final IPrintForm _form;

    public DocumentsReportPrintable(DocumentsReportData data) {
        _data = data;
        Context cntx = OptimumApplication.app();
        // Header order here is the column order used by getCell and _types; reordering one without
        // the others puts printed headers over the wrong values.
        _columns = new String[] { 
                cntx.getString(R.string.report_documents_print_status),
                cntx.getString(R.string.report_documents_print_docnumber),
                cntx.getString(R.string.report_documents_print_date),
                cntx.getString(R.string.report_documents_print_summ),
                cntx.getString(R.string.report_documents_print_client),
                cntx.getString(R.string.report_documents_print_address),
                };
        
        _types = new PrintableDataTypes[] {
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeDateOnly,
                PrintableDataTypes.TypeCurrency,
                PrintableDataTypes.TypeString,
                PrintableDataTypes.TypeString
        };
        
        _form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);
    }
    
    @Override
    public Value getValueSingle(int field) {
        // This report supplies no single values; all printed content comes from the table.
        return null;
    }

    @Override
    public int getTableCount() {
        return 1;
    }

    @Override
    public IPrintableReportTable getTable(int index) {
        
        // Any index returns this object, matching the table count of one.
        return this;
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getColumnCount() {
        // Must equal the length of _columns and _types and the cases in getCell; columns 0 to 5
        // are all that exist.
        return 6; // See _columns array.
    }

    @Override
    public String getColumnHeader(int column) {
        // Indexes at or past the end of the array yield null instead of throwing.
        return (column < _columns.length) ? _columns[column] : null;
    }

    @Override
    public PrintableDataTypes getColumnType(int column) {
        return (column < _types.length) ? _types[column] : null;
    }

    @Override
    public Object getCell(int row, int column) {
        // The row goes straight to the data's item lookup, so it must lie within getRowCount.
        DocumentsReportItem item = _data.getItem(row);
        Object value;
        switch(column) {
        case 0:
            value = item.docState;
            break;
        case 1:
            value = item.docNumber;
            break;
        case 2:
            value = item.docDate;
            break;
        case 3:
            // The double sum is boxed to a Double here, matching the currency type declared for
            // column 3.
            value = item.docSumRoubles;
            break;
        case 4:
            value = item.clientShortName;
            break;
        case 5:
            value = item.clientAddress;
            break;
            default:
                // Columns past 5 print as empty text.
                value = "";
                break;
        }
        
        return value;
    }

    @Override
    public IPrintForm getPrintForm() {

        return _form;
    }

    @Override
    public String getReportCaption() {

        return null;
    }

    @Override
    public Date getReportStartDate() {
        return _data.getFilter().getReportDateFrom();
    }

    @Override
    public Date getReportEndDate() {
        return _data.getFilter().getReportDateTo();
    }

    @Override
    public IFilter getFilter() {

        return _data.getFilter();
    }

    @Override
    public Person getSelectedClient() {
        // No client chosen in the filter means the report covers all clients.
        Person client = _data.getFilter().getClient();
        if (client == null){
            String allClients = OptimumApplication.app().getString(R.string.report_docs_print_all_clients);
            // Builds a placeholder person whose names carry the localized all-clients caption, so
            // the print form still has a client to show.
            client = new Person(4, 0, 0, 0, 0, 0, allClients, allClients, "", "", "", "", "", "", "");
        }
        return client;
    }

    @Override
    public String getReportPriceListName() {
        return null;
    }
}
