/*
 * Process-wide holder of auto-saved document parameters read from the database. init() creates the
 * single instance on first call and reloads the list on every call, so the other methods reflect
 * the last init(); before any init() the list is empty. The first entry is the primary one:
 * getAutoSaveDocumentParams() and getClient() read index 0, and getDocuments() turns every entry
 * into a Document.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;

public class AutoSaveManager {
    private static AutoSaveManager instance = null;
    
    private List<AutoSaveDocumentParams> _docs = Collections.emptyList();
    
    private AutoSaveManager() {}
    
    //creates the single instance and reloads auto saved documents
    public static AutoSaveManager init(Context context) {
        if(instance == null) {
            instance = new AutoSaveManager();
        }
        instance._docs = PersistentFacade.getInstance().getCollection(AutoSaveDocumentParams.class, DbOperations.getAutoSaveDocuments());
        return instance;
    }

    public ArrayList<Document> getDocuments(){
        ArrayList<Document> result = new ArrayList<Document>(_docs.size());
        for (AutoSaveDocumentParams params : _docs) {
            // Parameters for which no document can be built are skipped, so the result may be
            // shorter than _docs.
            Document doc = Documents.createAutoSaveDocument(params);
            if(doc != null)
                result.add(doc);
        }
        return result;
    }
    
    public DocumentParams getAutoSaveDocumentParams(){
        return _docs.isEmpty() ? null : _docs.get(0);
    }
    
    public boolean isAutoSaveScript() {
        // The LastRunScript option defaults to -1 when unset, which counts as no auto-saved
        // script; only values above zero do.
        return getLastRunScript() > 0;
    }
    
    public int getLastRunScript(){
        return Options.getInstance().get("LastRunScript", -1);
    }
    
    public boolean hasAutoSaveDocument(){
        return _docs.size() > 0;
    }
    
    //use only after hasAutoSaveDocument();
    public Person getClient(){
        // Throws IndexOutOfBoundsException on an empty list, hence the hasAutoSaveDocument() check
        // first.
        return _docs.get(0).client();
    }

    public void clear(){
        _docs.clear();
    }
}
