/*
 * Shared static helpers for recognition parsers. RecognitionChild pairs a child document and
 * session with the report code it receives. toReportMap keys those children by code. updateDoc
 * saves a document in autosave or regular mode, setDocAttributeValue replaces one attribute value,
 * and getIIDBySkuId looks up an item id by SKU id.
 */
package ru.pelraro.android.optimum.core.recognition.provider;

import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.recognition.DocumentSessionData;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;

/**
 * Has no abstract members; subclasses use the static helpers and the nested RecognitionChild type.
 */
public abstract class RecognitionAbstractParser {

    /**
     * Дочерний документ распознавания с кодом отчёта, который он получает.
     */
    public static class RecognitionChild {
        public final String code;
        public final Document doc;
        public final DocumentSessionID sessionId;
        public final DocumentSessionData data;

        /**
         * doc and sessionId are read from data once at construction, so data must not be null.
         */
        public RecognitionChild(String code, DocumentSessionData data) {
            this.code = code;
            this.doc = data.getDocument();
            this.sessionId = data.getSessionId();
            this.data = data;
        }
    }

    /**
     * Дети по коду отчёта; при одинаковом коде остаётся последний.
     */
    protected static HashMap<String, DocumentSessionData> toReportMap(List<RecognitionChild> childs) {
        HashMap<String, DocumentSessionData> map = new HashMap<String, DocumentSessionData>();
        // A null list yields an empty map rather than null.
        if (childs != null) {
            for (RecognitionChild child : childs)
                map.put(child.code, child.data);
        }
        return map;
    }

    /**
     * The document is marked auto-editing for the save and set back to manual editing afterwards.
     * Only the regular path calls setUnchanged, so an autosaved draft keeps its changed state.
     */
    protected static void updateDoc(Document doc, DocumentSessionID session, boolean isAutoSave) {
        doc.setAutoEditing();

        if (isAutoSave) {
            PersistentFacade.getInstance().put(doc, session);
        } else {
            Documents.updateDocument(doc, session);
            doc.setUnchanged();
        }
        doc.setManualEditing();
    }
    
    protected static void setDocAttributeValue(Document doc, int attrId, AttributeValue value) {
        DocumentAttributes attributes = doc.getAttributes();
        AttributeKey key = attributes.findAttributeKey(attrId);

        // A fresh key is made when the attribute is absent. Any old value is then removed before
        // the new one is set, so passing null just clears the attribute.
        if (key == null) {
            key = new AttributeKey(attrId);
        }
        attributes.remove(key);

        if (value != null)
            attributes.setValue(key, value);
    }

    public static Integer getIIDBySkuId(String skuId) {
        // A null SKU id returns null without running the query.
        if (skuId == null) {
            return null;
        }
        return PersistentFacade.getInstance().getSingle(Integer.class, RecognitionDbOperations.getIIDBySkuId(skuId));
    }
}
