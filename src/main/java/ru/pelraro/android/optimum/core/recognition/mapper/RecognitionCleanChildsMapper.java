/*
 * Clears what recognition wrote for a child document. It finds follower documents: children of the
 * same parent whose user types are linked to this child. It strips recognition attributes and
 * auto-changed merchandising values from each follower and saves it. It then deletes the child's
 * object attributes, attribute history, document attributes, realogram, price and compliance rows.
 * When the clean info asks for deletion, it also removes the child's order row, the link rows of
 * the child and its followers, and the followers' entries in the in-memory recognition links. The
 * autosave flag selects the temp_ tables and the draft save path.
 */
package ru.pelraro.android.optimum.core.recognition.mapper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.recognition.DocsLink;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionChildsCleanInfo;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Takes a RecognitionChildsCleanInfo as a command in put; getFetchQuery and fetchObject both
 * return null, so no read is defined here.
 */
public class RecognitionCleanChildsMapper extends DbMapper<RecognitionChildsCleanInfo> {
    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    protected Object[] getParameters(Object object) {
        return new Object[0];
    }

    @Override
    public void put(SQLiteDatabase db, RecognitionChildsCleanInfo cleanInfo, Object o) throws SQLiteException, IOException {
        if (cleanInfo.isAutoSave()) {
            clean(db, cleanInfo);
        }

        clean(db, cleanInfo);
    }

    /**
     * Followers are cleaned before the child's own rows are deleted. Linked types are looked up by
     * the child id, and followers by the parent id with those types.
     */
    private void clean(final SQLiteDatabase db, final RecognitionChildsCleanInfo cleanInfo) {
        DocsLink link = cleanInfo.getLink();
        boolean shouldDelete = cleanInfo.isDelete();
        ArrayList<Document.ID> docIds = new ArrayList<Document.ID>();
        final ArrayList<Integer> linkedTypes = PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getLinkedUserDocTypes(link.getChildDocId(), link.getChildMasterFid(), cleanInfo.isAutoSave()));

        // Followers are searched only when at least one linked type exists. A null or empty type
        // list leaves docIds empty, and cleanFollowers then returns at once.
        if (linkedTypes != null && linkedTypes.size() > 0) {
            ArrayList<Document.ID> childsIds = PersistentFacade.getInstance().getCollection(Document.ID.class,
                    RecognitionDbOperations.getLinkedChildsDocIds(link.getParentDocId(), link.getParentMasterFid(), linkedTypes, cleanInfo.isAutoSave()));
            if (childsIds != null) {
                docIds.addAll(childsIds);
            }
        }
        cleanFollowers(db, cleanInfo, link, docIds);

        // Bound in the order MasterFid, then document id, matching every WHERE clause below. For
        // example, child (MasterFid 5, DocID 12) removes rows with MasterFid=5 AND OrID or
        // DocID=12.
        Object[] args = new Object[]{link.getChildMasterFid(), link.getChildDocId()};
        // In autosave mode each statement targets the temp copy; for example DS_Orders becomes
        // temp_DS_Orders.
        String tempPrefix = cleanInfo.isAutoSave() ? "temp_" : "";

        // The order row and its link to the parent go only when deleting. Otherwise the child
        // document stays and only its contents are reset.
        if (shouldDelete) {
            db.execSQL("DELETE FROM " + tempPrefix + "DS_Orders where MasterFid = ? AND OrID = ? ", args);
            db.execSQL("DELETE FROM " + tempPrefix + "DS_DocsLinks where ChildMasterFid = ? AND ChildDocID = ? ", args);
        }
        db.execSQL("DELETE FROM " + tempPrefix + "DS_Orders_Objects_Attributes where MasterFid = ? AND OrID = ? ", args);
        db.execSQL("DELETE FROM " + tempPrefix + "DS_Orders_Objects_Attributes_History where MasterFid = ? AND OrID = ? ", args);
        db.execSQL("DELETE FROM " + tempPrefix + "DS_DocsAttributes where MasterFid = ? AND DocID = ? ", args);

        // These three tables take no temp_ prefix, so they are cleared the same way in both modes.
        db.execSQL("DELETE FROM DS_DocRealogramm where MasterFid = ? AND DocID = ?  ", args);
        // Prices are cleared for every owner of the document, like the realogram rows above.
        db.execSQL("DELETE FROM DS_DocRealogrammPrices where MasterFid = ? AND DocID = ? ", args);
        db.execSQL("DELETE FROM DS_DocPlanogrammCompliance where MasterFid = ? AND DocID = ? ", args);
    }

    /**
     * For each follower id it resolves a document and session, removes recognition data, saves
     * only if something was removed, and on deletion drops the follower's links.
     */
    private void cleanFollowers(SQLiteDatabase db, RecognitionChildsCleanInfo cleanInfo, DocsLink link, ArrayList<Document.ID> docIds) {
        if (docIds == null || docIds.size() == 0) {
            return;
        }

        for (Document.ID id : docIds) {
            Document doc = null;
            DocumentSessionID session = null;

            // In autosave mode an open document is preferred. The first session whose first
            // document has this id supplies both the document and its session id, so edits go to
            // that in-memory object.
            if (cleanInfo.isAutoSave()) {
                SessionManager sessionManager = Services.getSessionManager();

                if (sessionManager != null && sessionManager.isScriptSupported()) {
                    for (Session s : sessionManager.getSessions()) {
                        if (s != null && s.size() != 0) {
                            Document temp = s.getDocumentAt(0);
                            if (temp != null && id.equals(temp.getId())) {
                                doc = temp;
                                session = s.getDocumentSessionID();
                                break;
                            }
                        }
                    }
                }

                // No open session matched, so the autosave draft is built and its temp session id
                // loaded.
                if (doc == null) {
                    doc = Documents.createAutoSaveDocument(new AutoSaveDocumentParams(id));
                    session = Documents.loadTempDocumentSessionID(id);
                }
            }

            // Used in regular mode, and in autosave mode when no draft was created.
            if (doc == null) {
                doc = Documents.createDocument(id);
                session = Documents.loadDocumentSessionID(id);
            }

            // Ids with no loadable document are skipped entirely, including the link deletion
            // below.
            if (doc == null) {
                continue;
            }

            boolean attrsChanged = false;

            // For system types the object code and report status attributes are removed;
            // attrsChanged records whether either one existed.
            if (RecognitionHelper.isSystemType(doc.type())) {
                DocumentAttributes attributes = doc.getAttributes();
                AttributeKey key = attributes.findAttributeKey(Attributes.ID.ATTR_IC_OBJECT_CODE);

                if (key != null) {
                    attributes.remove(key);
                    attrsChanged = true;
                }

                key = attributes.findAttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS);

                if (key != null) {
                    attributes.remove(key);
                    attrsChanged = true;
                }
            }
            // One-element array so the anonymous QueryMapper can increment the count from inside
            // handleRecord.
            final int[] changed = {0};
            final Document.ID followerId = id;

            if (doc instanceof Merchandising) {
                final MerchendisingItemsCollection items = ((Merchandising) doc).getItems();

                PersistentFacade.getInstance().execQuery(new QueryMapper() {
                    @Override
                    protected DbOperation getQuery() {
                        return RecognitionDbOperations.getAutoChangedValues(followerId, cleanInfo.isAutoSave());
                    }

                    @Override
                    protected boolean handleRecord(Cursor cursor, SQLiteDatabase sqLiteDatabase) {
                        // Columns 0 and 1 build the item's ObjId and column 2 the attribute id.
                        // The matching item value is removed and counted, and returning true
                        // continues to the next row.
                        ObjId itemId = new ObjId(cursor.getInt(0), cursor.getInt(1));
                        ObjAttributeKey key = new ObjAttributeKey(cursor.getInt(2), itemId);
                        items.remove(key);
                        changed[0]++;
                        return true;
                    }
                });
            }

            // Saving happens only when an attribute or item value was removed. Autosave writes the
            // draft through PersistentFacade with its session; regular mode uses
            // Documents.updateDocument.
            if (attrsChanged || changed[0] > 0) {
                if (cleanInfo.isAutoSave()) {
                    PersistentFacade.getInstance().put(doc, session);
                } else {
                    Documents.updateDocument(doc, session);
                }
            }

            // On deletion the follower's link rows are removed from the database. Its DocsLink
            // entry is also dropped from the recognition's in-memory list, if found, so the list
            // matches the tables.
            if (cleanInfo.isDelete()) {
                String tempPrefix = cleanInfo.isAutoSave() ? "temp_" : "";
                db.execSQL("DELETE FROM " + tempPrefix + "DS_DocsLinks where ChildMasterFid = ? AND ChildDocID = ? ", new Object[]{id.agentId(), id.id()});
                Recognition recognition = cleanInfo.getRecognition();

                DocsLink follower = recognition.getLinks().findChild(id);
                if (follower != null) {
                    recognition.getLinks().getList().remove(follower);
                }
            }
            Logger.debug("RecognitionChildsCleaner", String.format("Cleaned %d values of follower (%s), cleaned attrs: %b", changed[0], doc.getId().toString(), attrsChanged));
        }
    }

    @Override
    public RecognitionChildsCleanInfo fetchObject(Cursor cursor, SQLiteDatabase sqLiteDatabase) {
        return null;
    }
}
