/*
 * DocumentParams variant mapped to the temp_DS_Orders table through its annotation; it always
 * reports itself as an auto-save.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.docs.Document;

@PersistentObject(table = "temp_DS_Orders")
public class AutoSaveDocumentParams extends DocumentParams {

    public AutoSaveDocumentParams() {
    }

    public AutoSaveDocumentParams(Document.ID docId) {
        super(docId);
    }

    @Override
    public boolean isAutoSave() {
        return true;
    }
}
