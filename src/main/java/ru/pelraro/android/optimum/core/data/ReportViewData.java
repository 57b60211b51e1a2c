/*
 * Wraps one report of a fixed type for a report screen. init creates or refreshes the report from
 * a Bundle and, unless the type has a custom fixed view, renders it to HTML, whose result
 * getReportUrl returns. Most query methods forward to the report or compare its type with
 * Attributes values. printReport sends printable reports to PrintingManager; a TTN report has no
 * printable form, so it is turned into an items document built from its rows and printed with the
 * TTN print forms. init must run before any method that reads _report.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.print.printform.PrintFormManager;
import ru.pelraro.android.optimum.core.reports.ICatalogable;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.IReport;
import ru.pelraro.android.optimum.core.reports.ReportHTMLBuilder;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.reports.ttn.TtnReportItem;
import ru.pelraro.android.optimum.core.reports.ttn.TtnReportView;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.core.reports.mo.stat.TestStatisticReportView;

public class ReportViewData extends InitableImpl {

    private static final String TAG = "ReportViewData";
    /**
     * Created on the first TTN print and then reused for later prints.
     */
    private PrintFormManager _pfm = null;
    private IReport _report;
    private int _reportType;
    private String _reportFile;
    /**
     * Arguments from the last init, passed to getPrintable when printing.
     */
    private Bundle _args;

    /**
     * The type stays fixed for the object's life, and init reuses an existing report only while
     * that report's type equals it.
     */
    public ReportViewData(int type) {
        _reportType = type;
    }

    @Override
    public void init(Bundle arguments) {
        _args = arguments;

        // On a repeated init with the same type, the existing report object is updated in place
        // rather than replaced.
        if (_report != null && _report.getReportType() == _reportType) {
            _report.update(arguments);
        } else {
            _report = Reports.createReport(getContext(), _reportType, arguments);
        }

        // For the perfect-store types no HTML is generated, so _reportFile keeps its earlier
        // value, which is null after the first init.
        if (!isReportCustomFixedView()) {
            _reportFile = ReportHTMLBuilder.generateHtml(getContext(), _report);
        }
    }

    protected final String getString(int id) {
        return getContext().getString(id);
    }

    public String getReportStatus() {
        return _report.getReportStatus();
    }

    public String getReportFooter() {
        return _report.getReportFooter();
    }

    public String getReportUrl() {
        return _reportFile;
    }

    public boolean isReportPrintable() {
        return _report.isPrintable();
    }

    public boolean isNeedCloseDay() {
        Bundle bundle = getArguments();
        // The type is read from getArguments() under key_report_type, with -1 when absent, not
        // from _reportType.
        int reportType = bundle.getInt("key_report_type", -1);

        // final report, agent attribute 1046 set to 2, day not blocked
        int val = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CAN_CLOSE_DAY);
        return reportType == Attributes.Value.REPORT_FINAL &&
                val == 2 &&
                DayManager.getInstance().isNotBlocked();
    }

    public boolean isReportGroupable() {
        return _report.getReportType() == Attributes.Value.REPORT_DOCS_GROUPING;
    }

    public boolean isDocumentsCommonReport() {
        return _report.getReportType() == Attributes.Value.REPORT_DOC;
    }

    public boolean isReportCatalogable() {
        return _report instanceof ICatalogable;
    }

    public void printReport(Context context) {
        // Reports that are not printable are skipped with no message.
        if (_report.isPrintable() == false) {
            return;
        }

        IPrintableReport printable = _report.getPrintable(_args);
        // A non-null printable goes straight into a print task. A null one is handled only for TTN
        // reports; for any other type nothing is printed.
        if (printable != null) {
            // final report
            if (_report.getReportType() == Attributes.Value.REPORT_FINAL) {
                // Prints of the final report are also recorded in ActionLog before the task is
                // sent.
                ActionLog.logFinalReportPrint();
            }
            PrintingManager printingManager = PrintingManager.getInstance();
            PrintingTaskInfo task = new PrintingTaskInfo(context,
                    new PrinterSettings(context));
            task.addTaskItems(PrintTaskCreator.create(context, printable));
            printingManager.print(task);
        } else {
            // TTN report is printed through a fake document
            if (_report.getReportType() == Attributes.Value.REPORT_TTN) {
                Document fakeDocument = createFakeDocumentForTTN();
                if (fakeDocument == null) {
                    Toaster.showLongToast(context,
                            context.getString(R.string.error_printing));
                    Logger.warn(TAG, "Could not print TTN. FakeDocumentForTTN is null");
                } else {
                    if (_pfm == null) {
                        _pfm = new PrintFormManager();
                    }
                    // A null printing context means no TTN print form was found; the user gets a
                    // toast and a warning is logged instead of a print.
                    PrintingContext printingContext = PrintingContext.create(context, fakeDocument,
                            _pfm.getTtnPrintForms());
                    if (printingContext != null) {
                        PrintingManager printingManager = PrintingManager.getInstance();
                        PrintingTaskInfo task = new PrintingTaskInfo(context,
                                new PrinterSettings(context));
                        task.addTaskItems(printingContext.getPrintingTaskItems());
                        printingManager.print(task);

                    } else {
                        Toaster.showLongToast(context,
                                context.getString(R.string.error_no_printing_forms));
                        Logger.warn(TAG,
                                "Could not print TTN due to the absence of any printing form.");
                    }
                }
            }
        }
    }

    /**
     * Builds a document from DocumentType.get(1) for Person.Null, casts it to ItemsDocument and
     * fills it from the TTN report. It sets the agent's first own firm if there is one, the
     * report's current price-list id if there is one, the total sum as both the sum and the
     * roubles sum, and one item per report row. The casts require _report to be a TtnReportView
     * and the created document to be an ItemsDocument.
     */
    private Document createFakeDocumentForTTN() {
        Document doc = Documents.createDocument(DocumentType.get(1), Person.Null);
        if (doc == null) {
            return null;
        }
        ItemsDocument itemDoc = (ItemsDocument) doc;

        int agentId = Persons.getAgentId();
        ArrayList<Person> ownFirms = PersistentFacade.getInstance().getCollection(
                Person.class, DbOperations.getOwnFirms(agentId));
        if (ownFirms != null && !ownFirms.isEmpty()) {
            itemDoc.setOwnFirm(ownFirms.get(0));
        }

        PriceList pl = ((TtnReportView) _report).getCurrentPriceList();
        if (pl != null) {
            itemDoc.setPriceListId(pl.id());
        }
        itemDoc.setSum(((TtnReportView) _report).getTotalSumm());
        itemDoc.setSumRoubles(((TtnReportView) _report).getTotalSumm());
        itemDoc.setItems(initFakeDocumentItems(itemDoc.getItems()));

        return itemDoc;
    }

    private DocumentItemsCollection initFakeDocumentItems(DocumentItemsCollection items) {

        // Each report row becomes a DocumentItem keyed by the product id. The cost fills the cost,
        // the roubles cost and the price-list price, and the sum fills only the roubles sum.
        // Example: a row with amount 3, cost 10 and sum 30 gives an item with amount 3, cost 10
        // and roubles sum 30.
        for (int r = 0; r < ((TtnReportView) _report).getRowCount(); r++) {
            TtnReportItem repItem = ((TtnReportView) _report).getReportDataObj().getItem(r);
            DocumentItem docItem = new DocumentItem(repItem.id);
            docItem.setAmount(repItem.amount);
            docItem.setCost(repItem.cost);
            docItem.setCostRoubles(repItem.cost);
            docItem.setSumRoubles(repItem.sum);
            PriceList pl = ((TtnReportView) _report).getCurrentPriceList();
            if (pl != null) {
                docItem.setPriceList(pl.id(), repItem.cost);
            }

            // The unit is taken from level 1 of the product's units when they load; otherwise the
            // item's unit is left unset.
            ProductUnits productUnits = new ProductUnitsLoader().getProductUnits(repItem.id);
            if (productUnits != null) {
                docItem.setUnitID(productUnits.getSafeUnitByLevel(1).id());
            }
            // Each item goes into the collection taken from the document, and the caller assigns
            // the filled collection back with setItems.
            items.set(docItem);
        }

        return items;
    }

    public IReport getReport() {
        return _report;
    }

    public void setProductTreeList(List<ProductTreeItem> productTreeItems) {
        // Reports that are not ICatalogable ignore the product tree list.
        if (_report instanceof ICatalogable) {
            ((ICatalogable)_report).setProductTreeList(productTreeItems);
        }
    }

    public boolean isReportHasNextButton() {
        return (_report.getReportType() == TestStatisticReportView.REPORT_ID);
    }

    public boolean isReportCustomFixedView() {
        // Only the two perfect-store types count as custom fixed views, and for those init skips
        // HTML generation.
        switch (_reportType) {
            case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
            case Attributes.Value.REPORT_PERFECT_STORE_DETAIL:
                return true;
        }
        return false;
    }

    public boolean isAskFilterFirst() {
        // Of the two perfect-store types, only the total report asks for a filter before it is
        // shown.
        return _reportType == Attributes.Value.REPORT_PERFECT_STORE_TOTAL;
    }

    public String getReportError() {
        // Returns null while no report has been created yet.
        if (_report != null) {
            return _report.getError();
        }
        return null;
    }
}
