/*
 * Builds lists of printing task items, each pairing a VariableStorage of printable data with the
 * print form that uses it. A report yields exactly one item with the report's own form. A document
 * yields one item per form, in list order.
 */
package ru.pelraro.android.optimum.core.print;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.print.storage.StorageFactory;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.form.Form;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public class PrintTaskCreator{
    private final static String TAG = "PrintTaskCreator";

    public static ArrayList<PrintingTaskInfo.Item> create(@NonNull Context context, @NonNull IPrintableReport report) {
        ArrayList<PrintingTaskInfo.Item> items = new ArrayList<PrintingTaskInfo.Item>();
        VariableStorage storage = StorageFactory.createStorage(report, context);
        items.add(new PrintingTaskInfo.Item(storage, report.getPrintForm()));

        return items;
    }

    public static ArrayList<PrintingTaskInfo.Item> create(@NonNull Context context, @NonNull Document doc, @NonNull List<IPrintForm> forms){
        ArrayList<PrintingTaskInfo.Item> items = new ArrayList<PrintingTaskInfo.Item>();
        for(IPrintForm form : forms){
            // The print is recorded in the action log while items are built, before anything is
            // sent. An empty form list logs nothing and returns an empty list.
            ActionLog.logDocPrint(doc, form.kind().id(), form.type().name());
            // Storage is created per form because its language comes from that form's template.
            VariableStorage storage = StorageFactory.createStorage(doc, context, Form.getLanguage(form.template()).toString());
            items.add(new PrintingTaskInfo.Item(storage, form));
        }
        return items;
    }

    public static ArrayList<PrintingTaskInfo.Item> create(@NonNull Context context, @NonNull Document doc, @NonNull IPrintForm form){
        // Wraps the single form in a one-element list and reuses the list overload, so it is
        // logged the same way.
        List<IPrintForm> forms = new ArrayList<>(1);
        forms.add(form);
        return create(context, doc, forms);
    }
}
