package ru.pelraro.android.optimum.core.print;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.core.print.printform.DbPrintForm;
import ru.pelraro.android.optimum.core.print.printform.PrintFormManager;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType;
import ru.pelraro.android.optimum.core.print.storage.StorageFactory;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo.Item;
import ru.pelraro.android.optimum.printing.printing.form.Form;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormType;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * Holds the task items to print together with the form type to kinds map they were built from.
 */
public final class PrintingContext {
    private final ArrayList<Item> item;
    private final HashMap<PrintFormType, List<PrintFormKind>> types;

    private static PrintingContext create(Context ctx, Document doc,
                                          HashMap<PrintFormType, List<PrintFormKind>> types,
                                          Integer copy){
        ArrayList<IPrintForm> forms = null;
        // Only the first kind of each type is used. Types with no kinds are skipped.
        for(PrintFormType type : types.keySet()){
            List<PrintFormKind> kinds = types.get(type);
            if(kinds != null && !kinds.isEmpty()){
                PrintFormKind kind = kinds.get(0);
                if(forms == null) forms = new ArrayList<IPrintForm>(types.size());
                // This changes the copy count on the shared type object itself, not on a copy of
                // it.
                if(copy != null) type.setCopies(copy);
                forms.add(new DbPrintForm(type, kind));
            }
        }

        if(forms != null){
            ArrayList<Item> items = new ArrayList<>();
            for(IPrintForm form : forms){
                VariableStorage storage = StorageFactory.createStorage(doc, ctx, Form.getLanguage(form.template()).toString());
                items.add(new Item(storage, form));
            }
            return new PrintingContext(items, types);
        }

        // Returns null when no type has any kind, so callers must check for null.
        return null;
    }

    /**
     * Creates a printing context object based on forms existing
     * for supplied doc.
     * @param ctx - application context object.
     * @param doc - document to be printed
     * @param copies - copies amount of forms.
     * @return printing context
     */
    public static PrintingContext create(Context ctx, Document doc, int copies){
        PrintFormManager formManager = new PrintFormManager();
        HashMap<PrintFormType, List<PrintFormKind>> types =
                formManager.printFormsFor(doc);

        return create(ctx, doc, types, copies);
    }

    /**
     * Creates a printing context object based on supplied set of forms.
     * Set of forms is represented as a map with print form type as a
     * key and List of print form kinds as a value.
     * @param ctx - application context object
     * @param doc - document to be printed
     * @param types - to be printed
     * @return printing context
     */
    public static PrintingContext create(Context ctx, Document doc,
                                         HashMap<PrintFormType, List<PrintFormKind>> types){
        return create(ctx, doc, types, null);
    }

    private PrintingContext(ArrayList<Item> items,
                            HashMap<PrintFormType, List<PrintFormKind>> types){
        item = items;
        this.types = types;
    }

    public ArrayList<Item> getPrintingTaskItems(){
        return item;
    }

    public List<PrintFormKind> getKinds(IPrintFormType formType){
        return types.get(formType);
    }

    public ArrayList<IPrintForm> getForms(){
        ArrayList<IPrintForm> forms = new ArrayList<>();
        for(Item item : getPrintingTaskItems()){
            forms.add(item.getForm());
        }
        return forms;
    }
}
