/*
 * Static helpers behind recognition documents. They gate features on the license, look up
 * realogram, planogram and correction rows, and create and link follower and child documents from
 * the document types a recognition has selected. setLicense fills static flags that most checks
 * read, so it must run before them; getCodeAttributeId and merchInDB keep further static state. A
 * recognition's content attributes mark document types as selected: these are dictionary-9 objects
 * with ATTR_SELECTED true. getRecognitionDocumentsTree and the script decide which of those types
 * are offered, and createRecognitionFollowers or createRecognitionChilds turn the selection into
 * documents joined by DocsLink entries, after cleanOldChilds has dropped stale links. Separately,
 * storeInHistory keeps a dated history of merchandising attribute values in a main and a temp
 * history table.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.util.SparseArray;

import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.mappers.DocsLinkMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.OSERealogramMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.PlanogramComplianceItemMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramCorrectionItemMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramItemMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagCorrectionItem;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagCorrectionItemMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagItemMapper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RecognitionExtInfoMapper;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecognitionHelper
{
    /**
     * Log tag used by every Logger.debug call in this class.
     */
    private static final String TAG                 = "Recognize";

    /**
     * Set only by setLicense and false until then, so every license-gated helper reports no
     * license before the first call.
     */
    private static boolean      _isLicenseAvailable = false;
    /**
     * True only when the license has recognition but neither supervisor nor trading; it narrows
     * editing and the document list in canEditDocument and removeNotRecognitionOrMerchDocs.
     */
    private static boolean      _isLicenseWithoutSuperAndTrading;
    /**
     * EndDate written for the history rows that storeInHistory opens, so an open row passes the
     * "now <= EndDate" bound of later history queries.
     */
    public static final Date MaxTime = DateUtils.dateTime(2999, 0, 31, 23, 59, 59);
    /**
     * Merchandising copy last loaded by storeInHistory, first from the saved store and then from
     * the autosave store; it is overwritten on every call that passes the checks.
     */
    private static Merchandising merchInDB = null;
    /**
     * Lazily filled cache for getCodeAttributeId; null means not yet read, and clearCache sets it
     * back to null.
     */
    private static Integer _productCodeAttrId = null;

    /**
     * Call with the current license before the other checks; a later call replaces both flags.
     */
    public static void setLicense(LicenseBundle license)
    {
        _isLicenseAvailable = license.isRecognition();
        _isLicenseWithoutSuperAndTrading = license.isRecognition() && !license.isSupervisor() && !license.isTrading();
    }

    /**
     * Returns false for anything that is not a Recognition. Otherwise it returns true when a
     * RecognitionConstraint built from the script accepts the document, and lets the
     * RecognitionConstraintException reach the caller when it does not, so the caller can pass the
     * exception to getConstraintErrorMessage.
     */
    public static boolean canFillRecognitionDocument(Document document, Script script) throws RecognitionConstraintException
    {
        if (!(document instanceof Recognition))
            return false;

        Recognition recognition = (Recognition) document;
        RecognitionConstraint constraint = new RecognitionConstraint(script);

        try
        {
            constraint.check(recognition);
            return true;
        }
        catch (RecognitionConstraintException e)
        {
            throw e;
        }
    }

    /**
     * Registers row mappers so that PersistentFacade calls with these classes, like the get and
     * getCollection calls in this class, can read and write them; run it before any such call.
     */
    public static void registerMappers(PersistentFacade facade)
    {
        facade.addMapper(RecognitionExtInfo.class, new RecognitionExtInfoMapper());
        facade.addMapper(DocsLink.class, new DocsLinkMapper());
        facade.addMapper(RealogramItem.class, new RealogramItemMapper());
        facade.addMapper(PlanogramComplianceItem.class, new PlanogramComplianceItemMapper());
        facade.addMapper(RealogramCorrectionItem.class, new RealogramCorrectionItemMapper());
        facade.addMapper(OSERealogram.class, new OSERealogramMapper());
        facade.addMapper(RealogramPriceTagItem.class, new RealogramPriceTagItemMapper());
        facade.addMapper(RealogramPriceTagCorrectionItem.class, new RealogramPriceTagCorrectionItemMapper());
    }

    /**
     * Ids of showcases already completed for this document's agent, type and client;
     * onRecognitionCreate leaves them out of its automatic choice.
     */
    public static ArrayList<Integer> getCompletedShowcaseIds(Document document)
    {
        return PersistentFacade.getInstance().getCollection(Integer.class, RecognitionDbOperations.getCompletedShowcaseId(document.getId().agentId(), document.getType(), document.getClient().id()));
    }

    /**
     * Starts with the generic constraint message and adds one line per error, each prefixed by a
     * newline and a space; an error outside the three handled kinds adds only that prefix.
     */
    public static String getConstraintErrorMessage(Context context, RecognitionConstraintException exception)
    {
        StringBuilder builder = new StringBuilder(context.getString(R.string.error_recognition_constraint));

        for (RecognitionConstraintException.Error error : exception.getErrors())
        {
            builder.append("\n ");
            switch (error)
            {
                case NO_SHOWCASE:
                    builder.append(context.getString(R.string.error_recognition_constraint_showcase));
                    break;

                case NO_PHOTOS:
                    builder.append(context.getString(R.string.error_recognition_constraint_photo));
                    break;

                case NO_DOCS:
                    builder.append(context.getString(R.string.error_recognition_constraint_documents));
                    break;
            }
        }

        return builder.toString();
    }

    /**
     * Runs RecognitionDocsMapper, which turns each result row into a DocumentCheckItem; a null
     * users list means only the current agent.
     */
    public static ArrayList<DocumentCheckItem> getDocumentsToRecognize(int ownerDistId, DatePeriod period, ArrayList<Integer> users, Person user, boolean flag)
    {
        RecognitionDocsMapper mapper = new RecognitionDocsMapper(users, ownerDistId, period, user);

        PersistentFacade.getInstance().execQuery(mapper);
        return mapper.getDocItems();
    }

    /**
     * Runs only for merchandising documents, with a recognition license, when mustStoreInHistory
     * allows it. A history row is open while StartDate < now <= EndDate. First, each attribute
     * that the saved copy has and the new document lacks gets its open row closed in the main
     * table; the same is then done against the autosave copy in the temp table. Last, each new
     * attribute whose value differs from the autosave copy is recorded, unless either table
     * already has an open row with the same text.
     */
    public static void storeInHistory(Document document)
    {
        if (document.isMerchandising() && hasRecognitionLicense() && mustStoreInHistory(document))
        {
            Merchandising merchNew = (Merchandising) document;

            try
            {
                // Reset first so a failed load leaves null and the first removal pass is skipped,
                // rather than running on a copy left from an earlier call.
                merchInDB = null;
                // A missing saved row surfaces as CursorIndexOutOfBoundsException, which is caught
                // and printed so the method carries on.
                merchInDB = (Merchandising) PersistentFacade.getInstance().get(Document.class,
                        new DocumentParams(document.getId()));
            }
            catch (CursorIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            MerchendisingItemsCollection newAttrs = merchNew.getItems();
            Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> newItems = newAttrs.iterator();

            // One closing timestamp shared by every update in this call, taken 2 ms before the
            // current time. It is therefore earlier than the DateUtils.now() values the statements
            // compute for their own bounds and for the StartDate of new rows.
            double now = DateUtils.to(new Date(System.currentTimeMillis() - 2));

            // Removal pass over the saved copy. The WHERE clause also matches the stored text, so
            // only the open row holding exactly that old value gets EndDate set to now.
            if (merchInDB != null && merchNew != null) {
                MerchendisingItemsCollection oldAttrs = merchInDB.getItems();
                for (Map.Entry<ObjAttributeKey, AttributeValue> entry : oldAttrs) {

                    ObjAttributeKey key = entry.getKey();
                    AttributeValue value = entry.getValue();

                    if (merchNew.getItems().getValue(key) == null && value != null) {
                        PersistentFacade.getInstance().execQuery(new QueryMapper() {
                            @Override
                            protected DbOperation getQuery() {
                                DbOperation dbo = new DbOperation(" UPDATE DS_Orders_Objects_Attributes_History SET EndDate = ? " +
                                        " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                                        " AND StartDate < ? AND ? <= EndDate AND AttrText = ? ",
                                        now, merchInDB.getId().agentId(), merchInDB.getId().id(), entry.getKey().getDictId(),
                                        entry.getKey().getOId(), entry.getKey().getAttrId(), entry.getKey().getId(), Persons.getAgentOwnerDistId(),
                                        DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), value.getText());
                                return dbo;
                            }

                            @Override
                            protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                                return false;
                            }
                        });
                    }
                }
            }

            try
            {
                // Loads the autosave copy, which the second removal pass and the comparison loop
                // check against. If this load throws, merchInDB keeps the saved copy loaded above.
                merchInDB = (Merchandising) PersistentFacade.getInstance().get(Document.class,
                        new AutoSaveDocumentParams(document.getId()));
            }
            catch (CursorIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            // Same removal pass against the autosave copy, but closing rows in the temp history
            // table.
            if (merchInDB != null && merchNew != null) {
                MerchendisingItemsCollection oldAttrs = merchInDB.getItems();
                for (Map.Entry<ObjAttributeKey, AttributeValue> entry : oldAttrs) {

                    ObjAttributeKey key = entry.getKey();
                    AttributeValue value = entry.getValue();

                    if (merchNew.getItems().getValue(key) == null && value != null) {
                        PersistentFacade.getInstance().execQuery(new QueryMapper() {
                            @Override
                            protected DbOperation getQuery() {
                                DbOperation dbo = new DbOperation(" UPDATE temp_DS_Orders_Objects_Attributes_History SET EndDate = ? " +
                                        " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                                        " AND StartDate < ? AND ? <= EndDate AND AttrText = ? ",
                                        now, merchInDB.getId().agentId(), merchInDB.getId().id(), entry.getKey().getDictId(),
                                        entry.getKey().getOId(), entry.getKey().getAttrId(), entry.getKey().getId(), Persons.getAgentOwnerDistId(),
                                        DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), value.getText());
                                return dbo;
                            }

                            @Override
                            protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                                return false;
                            }
                        });
                    }
                }
            }


            // Writing pass over the new document's attributes, using the iterator taken before the
            // database loads.
            while (newItems.hasNext())
            {
                Map.Entry<ObjAttributeKey, AttributeValue> item = newItems.next();

                ObjAttributeKey oak = item.getKey();
                AttributeValue str = item.getValue();

                AttributeValue value = null;

                // With no stored copy, every non-null new value counts as changed.
                if (merchInDB != null)
                {
                    value = merchInDB.getItems().getValue(oak);
                }
                // A value goes on when it is new (null before) or differs by equals; unchanged
                // values are left alone. Example: stored text A and new text B goes on, while A
                // and A is skipped.
                if ((value == null && str != null) || (value != null && !value.equals(str)))
                {
                    // Counts open rows in the main table that already hold the new text; a
                    // non-zero count means the value is already recorded and nothing is written.
                    DbOperation dbo = new DbOperation(" SELECT COUNT(*) FROM DS_Orders_Objects_Attributes_History " +
                            " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                            " AND StartDate < ? AND ? <= EndDate AND AttrText = ? ",
                            merchNew.getId().agentId(), merchNew.getId().id(), item.getKey().getDictId(),
                            item.getKey().getOId(), item.getKey().getAttrId(), item.getKey().getId(), Persons.getAgentOwnerDistId(),
                            DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), str.getText());

                    Integer res = PersistentFacade.getInstance().getSingle(Integer.class, dbo);

                    // A null count also stops the write.
                    if (res != null && res == 0) {
                        // Same check against the temp table, which is where this method inserts
                        // its rows.
                        dbo = new DbOperation(" SELECT COUNT(*) FROM temp_DS_Orders_Objects_Attributes_History " +
                                " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                                " AND StartDate < ? AND ? <= EndDate AND AttrText = ? ",
                                merchNew.getId().agentId(), merchNew.getId().id(), item.getKey().getDictId(),
                                item.getKey().getOId(), item.getKey().getAttrId(), item.getKey().getId(), Persons.getAgentOwnerDistId(),
                                DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), str.getText());

                        res = PersistentFacade.getInstance().getSingle(Integer.class, dbo);

                        // Only when neither table has an open row with this text: the open rows
                        // holding any other text are closed in both tables, and then a new row is
                        // opened.
                        if (res != null && res == 0) {
                            PersistentFacade.getInstance().execQuery(new QueryMapper() {
                                @Override
                                protected DbOperation getQuery() {

                                    DbOperation dbo = new DbOperation(" UPDATE DS_Orders_Objects_Attributes_History SET EndDate = ? " +
                                            " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                                            " AND StartDate < ? AND ? <= EndDate AND AttrText <> ? ",
                                            now, merchNew.getId().agentId(), merchNew.getId().id(), item.getKey().getDictId(),
                                            item.getKey().getOId(), item.getKey().getAttrId(), item.getKey().getId(), Persons.getAgentOwnerDistId(),
                                            DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), str.getText());

                                    return dbo;
                                }

                                @Override
                                protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                                    return false;
                                }
                            });

                            PersistentFacade.getInstance().execQuery(new QueryMapper() {
                                @Override
                                protected DbOperation getQuery() {

                                    DbOperation dbo = new DbOperation(" UPDATE temp_DS_Orders_Objects_Attributes_History SET EndDate = ? " +
                                            " WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? AND defaultValue = ? AND OwnerDistId = ? " +
                                            " AND StartDate < ? AND ? <= EndDate AND AttrText <> ? ",
                                            now, merchNew.getId().agentId(), merchNew.getId().id(), item.getKey().getDictId(),
                                            item.getKey().getOId(), item.getKey().getAttrId(), item.getKey().getId(), Persons.getAgentOwnerDistId(),
                                            DateUtils.to(DateUtils.now()), DateUtils.to(DateUtils.now()), str.getText());

                                    return dbo;
                                }

                                @Override
                                protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                                    return false;
                                }
                            });

                            PersistentFacade.getInstance().execQuery(new QueryMapper() {
                                @Override
                                protected DbOperation getQuery() {
                                    // The new row goes into the temp table only, with StartDate
                                    // now and EndDate MaxTime, so it stays open until a later
                                    // change closes it; the last value records whether the
                                    // document was being auto-edited. Values bind by position with
                                    // no column list, so their order must follow the table's
                                    // column order.
                                    DbOperation dbo = new DbOperation("INSERT INTO temp_DS_Orders_Objects_Attributes_History " +
                                            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ",
                                            merchNew.getId().id(), merchNew.getId().agentId(), item.getKey().getDictId(),
                                            item.getKey().getOId(), item.getKey().getAttrId(), str.id(), str.getText(), item.getKey().getId(), Persons.getAgentOwnerDistId(),
                                            DateUtils.to(DateUtils.now()), MaxTime, document.isAutoEditing()?1:0 );
                                    return dbo;
                                }

                                @Override
                                protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                                    return false;
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * A boolean ATTR_STORE_MERCH_DOC_HISTORY value on the document type wins; only when the type
     * has no value does the agent attribute decide.
     */
    private static boolean mustStoreInHistory(Document document) {
        boolean mustStoreInHistory = true;

        AttributeValue documentTypeValue = document.type().attributes().getFirstValue(Attributes.ID.ATTR_STORE_MERCH_DOC_HISTORY);
        if (documentTypeValue != null) {
            mustStoreInHistory = documentTypeValue.getBoolean();
        } else {
            mustStoreInHistory = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_STORE_MERCH_DOC_HISTORY);
        }

        return mustStoreInHistory;
    }

    /**
     * Deletes one document's recognition data inside a transaction on db: attachment attributes by
     * GUID, the attribute history, realogram and planogram compliance rows, and the links where
     * the document is parent or child. The three parameters (owner dist id, agent id, document id)
     * bind each of the five parameterised deletes in that order.
     */
    public static void removeExtDocInfo(SQLiteDatabase db, int ownerDistId, Document.ID id)
    {
        Object[] params = new Object[] { ownerDistId, id.agentId(), id.id() };

        db.beginTransaction();

        // The GUIDs are read through the PersistentFacade singleton, not through db.
        ArrayList<String> guids = PersistentFacade.getInstance().
                getCollection(String.class, RecognitionDbOperations.getAttachmentsGuids(id));

        // The attachment-attribute delete runs only when the document has attachment GUIDs.
        if(guids != null && guids.size() > 0) {

            DbOperation dbo = new DbOperation("DELETE FROM DS_DocAttachmentsAttributes WHERE OwnerDistID = ? ", ownerDistId);

            // Appends an IN clause over the GUIDs; the statement then runs from the text returned
            // by toStringQuery, with no separate parameter array.
            dbo.addIn(" AND GUID", guids);

            db.execSQL(dbo.toStringQuery());
        }

        db.execSQL("DELETE FROM DS_Orders_Objects_Attributes_History WHERE OwnerDistID = ? AND MasterFid = ? AND OrID = ?", params);
        db.execSQL("DELETE FROM DS_DocRealogramm WHERE OwnerDistID = ? AND MasterFid = ? AND DocID = ?", params);
        db.execSQL("DELETE FROM DS_DocPlanogrammCompliance WHERE OwnerDistID = ? AND MasterFid = ? AND DocID = ?", params);
        // Links are removed from both sides, so the document disappears both as a parent and as a
        // child.
        db.execSQL("DELETE FROM DS_DocsLinks WHERE ParentOwnerDistID = ? AND ParentMasterFid = ? AND ParentDocID = ?", params);
        db.execSQL("DELETE FROM DS_DocsLinks WHERE ChildOwnerDistID = ? AND ChildMasterFid = ? AND ChildDocID = ?", params);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * True when the stored child count is positive; a null result counts as none.
     */
    public static boolean hasChildDocs(Document document)
    {
        Integer docsCount = PersistentFacade.getInstance().getSingle(Integer.class,
                RecognitionDbOperations.getChildDocsCount(document.getId()));

        return docsCount != null && docsCount > 0;
    }

    public static boolean hasICCode(Document document)
    {
        // Passing -1 makes any IC object code value match.
        return hasICCode(document, -1);
    }

    /**
     * True when the document has an ATTR_IC_OBJECT_CODE value and either icCodeValue is -1 or the
     * value's id equals it.
     */
    public static boolean hasICCode(Document document, int icCodeValue)
    {
        AttributeValue icCode = document.getAttributes().getFirstValue(Attributes.ID.ATTR_IC_OBJECT_CODE);
        return icCode != null && (icCodeValue == -1 || icCode.id() == icCodeValue);
    }

    public static boolean hasRecognitionLicense() {
        return _isLicenseAvailable;
    }

    public static boolean isRecognitionWithoutSuperAndTrading() {
        return _isLicenseWithoutSuperAndTrading;
    }

    /**
     * Filters the list in place through its iterator, and only under a recognition-only license;
     * otherwise the list is returned untouched.
     */
    public static void removeNotRecognitionOrMerchDocs(ArrayList<DocumentInfo> docInfos) {
        if(isRecognitionWithoutSuperAndTrading()) {
            Iterator<DocumentInfo> itr = docInfos.iterator();

            while(itr.hasNext()) {
                DocumentInfo docInfo = itr.next();
                DocumentType type = DocumentType.get(docInfo.getDocTypeId());
                if(!type.isRecognition() && !type.isMerchandising()) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Returns true unless the license is recognition-only; under that license only
     * recognition-type documents return true.
     */
    public static boolean canEditDocument(Document document)
    {
        boolean isReadOnly = true;

        if(isRecognitionWithoutSuperAndTrading()) {
            isReadOnly = document.type().isRecognition();
        }

        return isReadOnly;
    }

    /**
     * Passes document.isNew() on to the count query and returns true only when the first value it
     * reads is positive; a null or empty result gives false.
     */
    public static boolean hasCompletedDocs(Document document)
    {
        ArrayList<Integer> docItems = PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getCompletedDocsCount(document.getId(), document.isNew()));

        return docItems != null && docItems.size() > 0 && docItems.get(0) > 0;
    }

    /**
     * Type ids of the recognition's followers as stored in the database; isRecognitionChanged
     * compares them with the current selection.
     */
    public static ArrayList<Integer> getFollowedDocTypes(final Recognition document)
    {
        return PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getFollowedDocTypes(document.getId()));
    }

    /**
     * The three listed ids and every realogram or planogram type count as system types, and null
     * never does. System types are offered in the documents tree even when the client context does
     * not allow them, and createRecognitionChilds uses them directly as child types.
     */
    public static boolean isSystemType(DocumentType type)
    {
        if (type == null)
            return false;

        switch (type.id())
        {
            case 16000003:
            case 16000004:
            case 16000006:
                return true;

            default:
                return type.isRealogram() || type.isPlanogram();
        }
    }

    /**
     * Builds a one-level tree. The root stands for the document's own type, with one child per
     * sample subtype that is a system type, is allowed for the client on the route active at the
     * document's creation date, or is listed as a script action. Each child is also put into the
     * search cache under its object id.
     */
    public static ProductsTree getRecognitionDocumentsTree(Document document, Script script)
    {
        DocumentType docType = document.type();
        ProductsTree tree = new ProductsTree();
        ProductTreeNode root = new ProductTreeNode(0);
        root.addDocumentType(docType.id());
        root.setData(new ProductTreeItem(root, -1, -1, 0, docType.name(), "", docType.name()));
        tree.setRootElement(root);

        Route route = Routes.getRouteAtDate(document.creationDate(), document.getAgent().id());
        ClientContext cliCtx = ClientContext.getContext(document.getClient(), route, true);
        ArrayList<DocumentType> allowedTypes = cliCtx.documents(false);
        HashSet<Integer> allowedIds = new HashSet<Integer>();
        for (DocumentType t : allowedTypes)
            allowedIds.add(t.id());

        if (script != null)
        {
            for (ScriptAction action : script.actions())
                allowedIds.add(action.id());
        }

        // With nothing allowed, the root is returned without children, and system types are left
        // out as well.
        if (allowedIds.isEmpty())
            return tree;

        int i = 0;
        List<DocumentType> subtypes = docType.getSampleTypes();
        // Removes the document's own type so it is never listed as its own child.
        subtypes.remove(docType);
        for (DocumentType currentType : subtypes)
        {
            boolean available = isSystemType(currentType) || allowedIds.contains(currentType.id());
            if (!available)
                continue;

            ProductTreeNode node = new ProductTreeNode(currentType.id());
            node.addDocumentType(docType.id());
            // i advances only for nodes that are added, so the children's sort indexes stay
            // contiguous in subtype order.
            ProductTreeItem item = new ProductTreeItem(node, currentType.id(),
                    9, i++, currentType.name(), currentType.exId(), currentType.name());
            node.setData(item);
            root.addChild(node);
            tree.putSearchCache(item.objectId(), node);
        }

        return tree;
    }

    /**
     * Realogram rows filtered by owner, document, type and photo GUID.
     */
    public static ArrayList<RealogramItem> getRealogramItems(int ownerDistID, Document.ID id, int type, final String imageGuid)
    {
        return PersistentFacade.getInstance().getCollection(RealogramItem.class,
                RecognitionDbOperations.getRealogramItems(ownerDistID, id, type, imageGuid));
    }

    /**
     * Позиции фото imageGuid с типом faceType; docId == null - по всем документам,
     * onlyDuplicates - только дубли.
     */
    public static ArrayList<RealogramItem> getRealogramItems(String imageGuid, int faceType, boolean onlyDuplicates, Document.ID docId)
    {
        return PersistentFacade.getInstance().getCollection(RealogramItem.class,
                RecognitionDbOperations.getRealogramItems(imageGuid, faceType, onlyDuplicates, docId));
    }

    /**
     * Price-tag rows for one document's photo.
     */
    public static ArrayList<RealogramPriceTagItem> getRealogramPriceTagItems(int ownerDistID, Document.ID id, final String imageGuid)
    {
        return PersistentFacade.getInstance().getCollection(RealogramPriceTagItem.class,
                RecognitionDbOperations.getRealogramPriceTagItems(ownerDistID, id, imageGuid));
    }

    /**
     * Correction rows for a photo, matched by owner and GUID only, with no document filter.
     */
    public static ArrayList<RealogramCorrectionItem> getRealogramCorrectionItems(int ownerDistID, String imageGuid)
    {
        return PersistentFacade.getInstance().getCollection(RealogramCorrectionItem.class,
                RecognitionDbOperations.getRealogramCorrectionItems(ownerDistID, imageGuid));
    }

    public static ArrayList<RealogramPriceTagCorrectionItem> getRealogramCorrectionPricesItems(int ownerDistID, String imageGuid)
    {
        return PersistentFacade.getInstance().getCollection(RealogramPriceTagCorrectionItem.class,
                RecognitionDbOperations.getRealogramCorrectionPricesItems(ownerDistID, imageGuid));
    }

    public static Integer getMaxPriceTagCorId(){
        return PersistentFacade.getInstance().get(Integer.class, RecognitionDbOperations.getMaxPriceTagCorrectionId());
    }

    public static Integer getMaxCorId(){
        return PersistentFacade.getInstance().get(Integer.class, RecognitionDbOperations.getMaxCorrectionId());
    }

    public static ArrayList<PlanogramComplianceItem> getPlanogramItems(int ownerDistID, Document.ID id, int type, final String imageGuid)
    {
        return PersistentFacade.getInstance().getCollection(PlanogramComplianceItem.class,
                RecognitionDbOperations.getPlanogramItems(ownerDistID, id, type, imageGuid));
    }
    /**
     * Gives an empty string instead of null when the query finds no name.
     */
    public static String getItemName(int masterFID)
    {
        String value = PersistentFacade.getInstance().get(String.class, RecognitionDbOperations.getProductItemName(masterFID));

        return value == null ? "" : value;
    }

    /**
     * Picks candidate showcases in three steps. The client's values are narrowed to those also on
     * the document type when the type lists any; if the client has none, the type's values are
     * used; if both give nothing, every value of the attribute is used. Example: client {A,B,C}
     * and type {B,C,D} give {B,C}, while client {A} and type {D} intersect to nothing and so fall
     * back to all showcase values.
     */
    public static List<AttributeValue> getShowcaseValues(Document document, Attribute showcase)
    {
        List<AttributeValue> values = new ArrayList<AttributeValue>();
        List<AttributeValue> clientValues = document.getClient().attributes().valuesOf(showcase.id());
        List<AttributeValue> docTypeValues = document.type().attributes().valuesOf(showcase.id());

        values.addAll(clientValues);

        if (values.size() == 0)
        {
            values.addAll(docTypeValues);
        }
        else if (docTypeValues.size() > 0)
        {
            // retainAll compares with AttributeValue.equals, so the intersection depends on how
            // values compare.
            values.retainAll(docTypeValues);
        }

        if (values.size() == 0)
        {
            values.addAll(showcase.values());
        }

        // Result is sorted by sortIndex in ascending order.
        Collections.sort(values, new Comparator<AttributeValue>()
        {
            @Override
            public int compare(AttributeValue lhs, AttributeValue rhs)
            {
                return lhs.sortIndex() - rhs.sortIndex();
            }
        });

        return values;
    }

    /**
     * Preselects the showcase of a recognition that has none. A single candidate is taken at once.
     * Otherwise the candidates not yet completed for this agent, type and client are kept, and one
     * is set only if exactly one remains. Example: candidates {A,B,C} with A and B completed
     * leaves C, while with only A completed nothing is set.
     */
    public static void onRecognitionCreate(Document document)
    {
        DocumentAttribute showcase = document.getDocumentAttributesManager().getDocumentAttribute(Attributes.ID.ATTR_SHOWCASE);
        if (showcase != null)
        {
            DocumentAttributes sourceValues = document.getAttributes();
            if (sourceValues.getFirstValue(Attributes.ID.ATTR_SHOWCASE) == null)
            {
                List<AttributeValue> attributeValues = RecognitionHelper.getShowcaseValues(document, showcase);
                if (attributeValues.size() == 1)
                {
                    sourceValues.setValue(new AttributeKey(Attributes.ID.ATTR_SHOWCASE), attributeValues.get(0));
                }
                else
                {
                    ArrayList<Integer> attributeValuesIds = RecognitionHelper.getCompletedShowcaseIds(document);
                    ArrayList<AttributeValue> allowedValues = new ArrayList<AttributeValue>();
                    for (AttributeValue value : attributeValues)
                    {
                        if (!attributeValuesIds.contains(value.id()))
                        {
                            allowedValues.add(value);
                        }
                    }
                    if (allowedValues.size() == 1)
                    {
                        sourceValues.setValue(new AttributeKey(Attributes.ID.ATTR_SHOWCASE), allowedValues.get(0));
                    }
                }
            }
        }
    }

    /**
     * Hidden for another agent's documents, for non-Recognition documents and for those without a
     * documents tree. The local hasICCode is true when the document lacks the IC code value
     * checked here; in that case, with no completed documents, the menu is shown. Otherwise, when
     * the agent may edit recognitions, it is shown only if neither isReadOnly nor the document is
     * read-only; without that permission it is always shown.
     */
    public static boolean isRecogntinionFillMenuVisible(Document document, Script script, boolean isReadOnly)
    {
        if (!Persons.getAgent().equals(document.getAgent()))
            return false;

        if (!(document instanceof Recognition))
            return false;

        if (!((Recognition) document).hasDocumentsTree(script))
            return false;

        boolean hasICCode = !hasICCode(document, 16000001);
        boolean hasRecognizeDocuments = true;
        
        if (hasICCode 
                && !hasCompletedDocs(document))
        {
            hasRecognizeDocuments = false;
        }
        
        if (hasRecognizeDocuments
                && Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION))
        {
            return !isReadOnly && !document.isReadOnly();
        }
        else
        {
            return true;
        }
    }

    /**
     * Holds the assortment filter when one applies for the document, and is empty otherwise.
     */
    public static CompositeProductFilter getDocumentFilters(Merchandising document)
    {
        CompositeProductFilter masterFilter = new CompositeProductFilter();
        IProductFilter filter = ProductFilters.assortimentFilter(document);
        if (filter != null)
            masterFilter.add(filter);

        return masterFilter;
    }

    public static boolean isScriptContainsChildDocs(Document document, Script script)
    {
        // Uses ends=true, since one match is enough to answer.
        return getScriptContainedChildDocs(document, script, true).size() > 0;
    }

    public static ArrayList<ObjId> getScriptContainedChildDocs(Document document, Script script)
    {
        return getScriptContainedChildDocs(document, script, false);
    }
    
    /**
     * Returns the tree children whose type appears in the script after the action for the
     * document's own type; the first action equal to that type marks the position. The result is
     * empty when there is no script, no license, no Recognition, no documents tree, or when the
     * type is not a script action. Example: actions [R, A, B], with R the recognition type and
     * tree children A and C, give [A].
     */
    private static ArrayList<ObjId> getScriptContainedChildDocs(Document document, Script script, boolean ends)
    {
        ArrayList<ObjId> result = new ArrayList<ObjId>();

        if (script == null || !hasRecognitionLicense() || !(document instanceof Recognition))
            return result;

        Recognition recognition = (Recognition) document;
        if (!recognition.hasDocumentsTree(script))
            return result;

        int nowIndex = -1;
        int docId = recognition.getType();
        ArrayList<ScriptAction> actions = script.actions();
        for (int i = 0; i < actions.size(); ++i)
        {
            if (actions.get(i).id() == docId)
            {
                nowIndex = i;
                break;
            }
        }

        if (nowIndex == -1)
            return result;

        ProductTreeNode tree = getRecognitionDocumentsTree(document, script).getRootElement();
        for (INode<ProductTreeItem> child : tree.getChildren())
        {
            for (int i = nowIndex + 1; i < actions.size(); ++i)
            {
                if (actions.get(i).id() == child.id())
                {
                    result.add(child.getData().objectId());
                    // ends stops the scan of later actions at this child's first match; without
                    // it, a child matching several later actions is added once per match.
                    if (ends)
                        break;
                }
            }
        }
        return result;
    }

    public static boolean isShowcaseExists(Document document)
    {
        return document.getAttributes().contains(Attributes.ID.ATTR_SHOWCASE);
    }

    /**
     * Marks each child type that follows the document in the script as selected and adds it to the
     * forced types; selections already made stay as they are.
     */
    public static void fillRecognitionScriptSteps(Recognition document, Script script)
    {
        MerchendisingItemsCollection items = document.getContentAttributes();

        for (ObjId objId : getScriptContainedChildDocs(document, script))
        {
            items.setValue(new ObjAttributeKey(Attributes.ID.ATTR_SELECTED, objId), new AttributeValue(true));
            document.getForcedDocTypes().add(objId.getId());
        }
    }

    /**
     * In script mode only the document's own change flag counts. Otherwise the document counts as
     * changed when the stored showcase differs, when the attachment file names differ, or when the
     * follower type ids differ from the stored followers. A missing showcase on either side means
     * unchanged. Lists are sorted before comparing, so order does not matter but duplicates do.
     */
    public static boolean isRecognitionChanged(Recognition document, boolean isScript)
    {
        if (isScript)
        {
            if (document.isChanged())
            {
                Logger.debug(TAG, "Detected recognition doc (%s) changed in script", document.getId());
                return true;
            }
            return false;
        }

        AttributeValue showCase = document.getAttributes().getFirstValue(Attributes.ID.ATTR_SHOWCASE);
        if (showCase == null)
            return false;

        Integer docShowCaseId = PersistentFacade.getInstance().getSingle(Integer.class,
                RecognitionDbOperations.getRecognitionDocShowcaseId(document.getId()));
        if (docShowCaseId == null)
            return false;
        else if (docShowCaseId != showCase.id())
        {
            Logger.debug(TAG, "Detected recognition doc (%s) changed because of different showcase (was %d, now %d)", document.getId(), docShowCaseId, showCase.id());
            return true;
        }

        ArrayList<String> newPhotoList = new ArrayList<String>();
        for (DocumentAttachment attachment : document.getAttachments())
            newPhotoList.add(attachment.getFileName());

        ArrayList<String> oldPhotoList = PersistentFacade.getInstance().getCollection(String.class,
                RecognitionDbOperations.getRecognitionDocAttachments(document.getId()));

        Collections.sort(newPhotoList);
        Collections.sort(oldPhotoList);

        if (!newPhotoList.equals(oldPhotoList))
        {
            Logger.debug(TAG, "Detected recognition doc (%s) changed because of different attachments", document.getId());
            return true;
        }

        ArrayList<Integer> followedIdList = new ArrayList<Integer>();
        // Collects every content-attribute object id, whatever its dictionary or selection state.
        for (Map.Entry<ObjAttributeKey, AttributeValue> entry : document.getContentAttributes())
            followedIdList.add(entry.getKey().getOId());

        ArrayList<Integer> needFollowedIdList = getFollowedDocTypes(document);

        Collections.sort(followedIdList);
        Collections.sort(needFollowedIdList);

        if (!followedIdList.equals(needFollowedIdList))
        {
            Logger.debug(TAG, "Detected recognition doc (%s) changed because of different followers", document.getId());
            return true;
        }

        return false;
    }

    /**
     * Сравнение с копией в базе (без учёта скрипта).
     */
    public static boolean isRecognitionChanged(Recognition document)
    {
        return isRecognitionChanged(document, false);
    }

    /**
     * Удаление выбранных детей при корректировке.
     */
    public static boolean cleanOldChilds(Recognition document, List<DocsLink> removeList, boolean tempDoc)
    {
        // Works on a copy of removeList with onlyForActive false, so only the database side is
        // cleaned and the document's link list is left as it is; an empty list means every child
        // link.
        return cleanOldChilds(document, tempDoc, new ArrayList<DocsLink>(removeList), false);
    }

    /**
     * Типы документов, отмеченные для создания (16000047) в содержимом распознавания.
     */
    public static HashSet<Integer> getCheckedDocTypes(Recognition document)
    {
        HashSet<Integer> result = new HashSet<Integer>();
        MerchendisingItemsCollection attrs = document.getContentAttributes();
        for (ObjId objId : attrs.getObjectIds())
        {
            if (objId.getDictId() != 9)
                continue;

            AttributeValue value = attrs.getFirstValue(Attributes.ID.ATTR_SELECTED, objId);
            if (value != null && value.getBoolean())
                result.add(objId.getId());
        }
        return result;
    }

    /**
     * Removes the given links, or every child link when the list is null or empty, each through a
     * RecognitionChildsCleanInfo inside one PersistentFacade transaction. With onlyForActive, the
     * removed links and the follower links to the same child documents are also dropped from the
     * document's own link list. Returns true whenever at least one link was processed.
     */
    public static boolean cleanOldChilds(Recognition document, boolean tempDoc, ArrayList<DocsLink> removeList, boolean onlyForActive)
    {
        Logger.debug(TAG, String.format("%s old childs for: %s, list to remove: %s",
                onlyForActive ? "Delete" : "Clean", document.getId(), removeList));

        boolean changed = false;
        if (removeList == null || removeList.size() == 0)
        {
            removeList = new ArrayList<DocsLink>();
            for (DocsLink item : document.getLinks().getList())
            {
                if (item.getLinkType() == Attributes.Value.ATTR_DOCS_LINK_CHILD)
                    removeList.add(item);
            }
        }

        // With nothing to remove, it returns false without opening a transaction.
        if (removeList.size() == 0)
            return changed;

        PersistentFacade.Transaction transaction = PersistentFacade.getInstance().beginTransaction();

        for (DocsLink link : removeList)
        {
            RecognitionChildsCleanInfo info = new RecognitionChildsCleanInfo(document, link, tempDoc, onlyForActive);
            transaction.add(info, null);
        }

        transaction.commit();

        if (onlyForActive)
        {
            ArrayList<DocsLink> currentLinks = document.getLinks().getList();
            // Walks backward from the last original entry, so the follower links appended during
            // the loop are not matched again.
            for (int i = removeList.size() - 1; i >= 0; --i)
            {
                DocsLink relatedLink = removeList.get(i);
                for (DocsLink link : currentLinks)
                {
                    if (link.getLinkType() == Attributes.Value.ATTR_DOCS_LINK_FOLLOWER && link.isSameChild(relatedLink))
                        removeList.add(link);
                }
            }

            currentLinks.removeAll(removeList);
        }

        if (removeList.size() > 0)
            changed = true;

        return changed;
    }

    /**
     * Brings followers in line with the selection. A changed recognition first loses its child
     * links, and the matching follower links, through cleanOldChilds; an unchanged one is simply
     * saved. Existing follower links are then loaded, autosave copy first and saved copy second.
     * Every selected type not yet linked gets a follower, which is an existing autosave document
     * for system types or otherwise a new document created, initialized, set to state 2 and saved
     * under a new session id. The recognition is saved again when anything changed.
     */
    public static ArrayList<DocumentSessionData> createRecognitionFollowers(int ownerDistId, Recognition document, DocumentSessionID documentSessionID, boolean isScript)
    {
        boolean changed = false;

        if (isRecognitionChanged(document, isScript))
        {
            changed = cleanOldChilds(document, false, null, true);
        }
        else
        {
            Documents.updateDocument(document, documentSessionID);
        }

        ArrayList<DocumentSessionData> result = new ArrayList<DocumentSessionData>();

        MerchendisingItemsCollection attrs = document.getContentAttributes();
        Set<ObjId> linkedObjects = attrs.getObjectIds();

        ArrayList<Integer> linkedIds = new ArrayList<Integer>();
        for (DocsLink link : document.getLinks().getList())
        {
            if (link.getLinkType() != Attributes.Value.ATTR_DOCS_LINK_FOLLOWER)
                continue;

            // Document.ID takes the child's document id first and its master fid second.
            Document.ID docId = new Document.ID(link.getChildDocId(), link.getChildMasterFid());
            Document followerDoc = Documents.createDocument(new AutoSaveDocumentParams(docId));

            DocumentSessionID followerDocSessionID = null;
            if (followerDoc != null)
                followerDocSessionID = Documents.loadTempDocumentSessionID(followerDoc.getId());

            if (followerDoc == null)
            {
                followerDoc = Documents.createDocument(new DocumentParams(docId));

                if (followerDoc != null)
                    followerDocSessionID = Documents.loadDocumentSessionID(followerDoc.getId());
            }

            if (followerDoc != null)
            {
                linkedIds.add(followerDoc.getType());
                result.add(new DocumentSessionData(followerDoc, followerDocSessionID));
            }
        }

        // Only dictionary-9 objects with ATTR_SELECTED true become candidates.
        for (ObjId objId : linkedObjects)
        {
            if (objId.getDictId() != 9)
                continue;

            int dictID = objId.getId();
            AttributeValue followerAttr = attrs.getFirstValue(Attributes.ID.ATTR_SELECTED, objId);
            if (followerAttr == null || !followerAttr.getBoolean())
                continue;

            // Types already followed are skipped, so repeated calls do not create duplicate
            // followers.
            if (linkedIds.contains(dictID))
            {
                Logger.debug(TAG, "Follower already linked : " + dictID);
                continue;
            }

            DocumentType type = DocumentType.get(dictID);
            Document followerDoc = null;
            DocumentSessionID documentDocumentSessionID = null;

            // Only system types may reuse an autosave document of the same type; any other type
            // always gets a new document.
            boolean check = isSystemType(type);
            if (check)
            {
                followerDoc = Documents.getAutoSaveDocumentByType(dictID);

                if (followerDoc != null)
                    documentDocumentSessionID = Documents.loadTempDocumentSessionID(followerDoc.getId());
            }

            boolean hasFollower = true;
            if (followerDoc == null)
            {
                hasFollower = false;

                followerDoc = Documents.createDocument(type, document.getClient());
                if (followerDoc == null)
                    continue;
                followerDoc.initialize();
                followerDoc.setState(2);
                documentDocumentSessionID = new DocumentSessionID(DocumentNumberManager.getInstance().
                        generateNewSessionId(followerDoc), 1, 1);
            }

            Documents.updateDocument(followerDoc, documentDocumentSessionID);

            if (hasFollower)
                Logger.debug(TAG, "Existing follower connected: " + followerDoc.getId());
            else
                Logger.debug(TAG, "New follower created: " + followerDoc.getId());

            document.getLinks().add(new DocsLink(ownerDistId, document, followerDoc, Attributes.Value.ATTR_DOCS_LINK_FOLLOWER));

            result.add(new DocumentSessionData(followerDoc, documentDocumentSessionID));

            changed = true;
        }

        // Saves the recognition again after its links were cleaned or added, so the new links are
        // stored.
        if (changed)
            Documents.updateDocument(document, documentSessionID);

        return result;
    }

    /**
     * Creates child documents for each selected document type: a system type is itself the child
     * type, and other types are mapped to child types through the database. Types already linked
     * are skipped, and each newly linked type is added to linkedDocTypes, so two selections
     * sharing a child type yield one child. A child is taken from childMap by type when present;
     * otherwise it is created with IC report status QUEUE and state 2 and stored as temp (put) or
     * saved (updateDocument). The result starts with the children that were already linked.
     */
    public static ArrayList<DocumentSessionData> createRecognitionChilds(int ownerDistId, Recognition document, DocumentSessionID documentSessionID, boolean isTempDoc, SparseArray<DocumentSessionData> childMap)
    {
        boolean changed = false;

        MerchendisingItemsCollection attrs = document.getContentAttributes();
        Set<ObjId> linkedObjects = attrs.getObjectIds();

        // result and linkedDocTypes are the LinkedDocs lists themselves, so the additions below
        // extend both.
        LinkedDocs childs = getLinkedChilds(document, isTempDoc);
        ArrayList<DocumentSessionData> result = childs.getDocuments();
        ArrayList<Integer> linkedDocTypes = childs.getLinkedDocTypes();

        for (ObjId objId : linkedObjects)
        {
            if (objId.getDictId() != 9)
                continue;

            AttributeValue followerAttr = attrs.getFirstValue(Attributes.ID.ATTR_SELECTED, objId);
            if (followerAttr == null || !followerAttr.getBoolean())
                continue;

            List<Integer> systemIds = new ArrayList<Integer>();
            DocumentType type = DocumentType.get(objId.getId());

            if (isSystemType(type))
            {
                systemIds.add(objId.getId());
            }
            else
            {
                 // A null result leaves systemIds empty, so this selection adds nothing.
                 ArrayList<Integer> types = getChildDocTypeId(objId.getId());
                 if (types != null)
                     systemIds.addAll(types);
            }

            Document linkedDoc = null;
            DocumentSessionID documentSessionIDLinkedDoc = null;
            for (Integer systemType : systemIds)
            {
                Logger.debug(TAG, "Assign systemtype: " + systemType + " for folower " + objId.getId());
                
                if (linkedDocTypes.contains(systemType))
                    continue;
                
                linkedDoc = null;
                // childMap is keyed by child document type; SparseArray.get returns null for a
                // missing key.
                DocumentSessionData linkedDocPair = childMap.get(systemType);
                
                if (linkedDocPair != null)
                {
                    linkedDoc = linkedDocPair.getDocument();
                    documentSessionIDLinkedDoc = linkedDocPair.getSessionId();
                }

                boolean hasChild = true;
                if (linkedDoc == null)
                {
                    hasChild = false;

                    linkedDoc = Documents.createDocument(DocumentType.get(systemType), document.getClient());
                    // If creation fails, this type is skipped without a link.
                    if (linkedDoc == null)
                        continue;

                    linkedDoc.initialize();
                    linkedDoc.getAttributes().setValue(new AttributeKey(Attributes.ID.ATTR_IC_REPORT_STATUS), new AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_QUEUE, "QUEUE"));
                    linkedDoc.setState(2);
                    
                    documentSessionIDLinkedDoc = new DocumentSessionID(DocumentNumberManager.getInstance().
                            generateNewSessionId(linkedDoc), 1, 1);
                    
                    if (isTempDoc)
                        PersistentFacade.getInstance().put(linkedDoc, documentSessionIDLinkedDoc);
                    else
                        Documents.updateDocument(linkedDoc, documentSessionIDLinkedDoc);
                }

                if (hasChild)
                    Logger.debug(TAG, "Existing child linked: " + linkedDoc.getId());
                else
                    Logger.debug(TAG, "New child linked: " + linkedDoc.getId());

                result.add(new DocumentSessionData(linkedDoc, documentSessionIDLinkedDoc));
                document.getLinks().add(new DocsLink(ownerDistId, document, linkedDoc, Attributes.Value.ATTR_DOCS_LINK_CHILD));
                
                linkedDocTypes.add(systemType);
                changed = true;
            }
        }

        // The recognition is stored the same way as its new children, temp or saved, and only when
        // a link was added.
        if (changed)
        {
            if (isTempDoc)
                PersistentFacade.getInstance().put(document, documentSessionID);
            else
                Documents.updateDocument(document, documentSessionID);
        }

        return result;
    }

    /**
     * Child document types mapped to one agent document type; createRecognitionChilds treats a
     * null result as none.
     */
    public static ArrayList<Integer> getChildDocTypeId(int agentDictId)
    {
        return PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getChildDocType(agentDictId));
    }

    /**
     * Same lookup for several types at once.
     */
    public static ArrayList<Integer> getChildsDocTypeId(Collection<Integer> agentDictId)
    {
        return PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getChildsDocTypeId(agentDictId));
    }

    /**
     * Takes the object ids of a MerchendisingPhoto's content attributes as child type ids (none
     * for other documents) and reads the quality for the agent, the type and those ids. Returns 1
     * when the query gives no value.
     */
    public static float getPanoramaQuality(BaseMerchandising document)
    {
        ArrayList<Integer> childrenTypeIds = new ArrayList<Integer>();
        if (document instanceof MerchendisingPhoto)
        {
            Set<ObjId> objIds = ((MerchendisingPhoto) document).getContentAttributes().getObjectIds();
            for (ObjId objId : objIds)
                childrenTypeIds.add(objId.getId());
        }

        Integer quality = PersistentFacade.getInstance().getSingle(Integer.class,
                RecognitionDbOperations.getPanoramaQuality(Persons.getAgentId(), document.getType(), childrenTypeIds));

        return quality != null ? (float) quality : 1;
    }

    /**
     * Document types that the shared DbOperations query marks as recognition types.
     */
    public static ArrayList<DocumentType> getRecognitionDocumentTypes()
    {
        return PersistentFacade.getInstance().getCollection(DocumentType.class, DbOperations.getRecognitionDocumentTypes());
    }

    /**
     * Loads each child-link document from the autosave or the saved store according to isTempDoc,
     * along with its session id from the same store, and skips links whose document does not load.
     * Types and documents are added in pairs, so the two lists line up by index.
     */
    public static LinkedDocs getLinkedChilds(Recognition document, boolean isTempDoc)
    {
        LinkedDocs result = new LinkedDocs();
        for (DocsLink link : document.getLinks().getList())
        {
            if (link.getLinkType() != Attributes.Value.ATTR_DOCS_LINK_CHILD)
                continue;

            Document.ID docId = new Document.ID(link.getChildDocId(), link.getChildMasterFid());
            Document linkedDoc = Documents.createDocument(
                isTempDoc ? new AutoSaveDocumentParams(docId) : new DocumentParams(docId)
            );

            if (linkedDoc == null)
                continue;

            DocumentSessionID linkedDocSessionID = isTempDoc ? 
                Documents.loadTempDocumentSessionID(linkedDoc.getId()) :
                Documents.loadDocumentSessionID(linkedDoc.getId());
            
            DocumentSessionData doc = new DocumentSessionData(linkedDoc, linkedDocSessionID);

            result.addDocType(linkedDoc.getType());
            result.addDocument(doc);
        }

        return result;
    }

    /**
     * True when ChildsIdsMapper, called with the follower link type, hasAttributes set and the six
     * listed ids, finds at least one document.
     */
    public static boolean hasReadOnlyFollowersCount(Document.ID documentId, HashSet<Integer> excludedIds, boolean isTemp)
    {
        ChildsIdsMapper mapper = new ChildsIdsMapper(documentId, excludedIds, isTemp, Attributes.Value.ATTR_DOCS_LINK_FOLLOWER,
                true, new Integer[]{ 5, 15, 16, 17, 18, 21 });
        PersistentFacade.getInstance().execQuery(mapper);

        return mapper.getIds().size() > 0;
    }

    public static HashSet<Document.ID> getRecognitionChilds(Document.ID documentId, HashSet<Integer> excludedIds, boolean isTemp)
    {
        // Uses link type 0 and no attribute ids; the set keeps each id once.
        ChildsIdsMapper mapper = new ChildsIdsMapper(documentId, excludedIds, isTemp, 0, false);
        PersistentFacade.getInstance().execQuery(mapper);

        return mapper.getIds();
    }

    /**
     * Linked child documents and their types, filled together by getLinkedChilds; the getters
     * return the live lists, not copies.
     */
    public static class LinkedDocs
    {
        private ArrayList<Integer> linkedDocTypes = new ArrayList<Integer>();
        private ArrayList<DocumentSessionData> documents = new ArrayList<DocumentSessionData>();

        public ArrayList<Integer> getLinkedDocTypes()
        {
            return linkedDocTypes;
        }

        public ArrayList<DocumentSessionData> getDocuments()
        {
            return documents;
        }

        public void addDocType(int type)
        {
            linkedDocTypes.add(type);
        }

        public void addDocument(DocumentSessionData pair)
        {
            documents.add(pair);
        }
    }

    /**
     * Runs the child-id query and gathers distinct Document.IDs into a HashSet.
     */
    private static class ChildsIdsMapper extends QueryMapper
    {
        private DbOperation dbo;
        private HashSet<Document.ID> ids;

        /**
         * Copies the boxed attribute ids into an int array; a null or empty varargs array becomes
         * an empty int array.
         */
        ChildsIdsMapper(Document.ID docId, Collection<Integer> excludedIds, boolean isTemp, int linkType, boolean hasAttributes, Integer ... attrIds) {

            int[] object = null;

            if(attrIds != null && attrIds.length > 0) {
                object = new int[attrIds.length];

                for(int i = 0; i < attrIds.length; i++) {
                    object[i] = attrIds[i];
                }
            }  else {
                object = new int[] {};
            }

            dbo = RecognitionDbOperations.getChildsIds(docId, excludedIds, isTemp, linkType, hasAttributes, object);
            ids = new HashSet<Document.ID>();
        }

        @Override
        protected DbOperation getQuery()
        {
            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            // Reads column 0 as the document id and column 1 as the master fid, in Document.ID's
            // argument order.
            ids.add(new Document.ID(cursor.getInt(0), cursor.getInt(1)));
            return true;
        }

        public HashSet<Document.ID> getIds()
        {
            return ids;
        }
    }

    /**
     * Reads recognition documents for a period and a set of users into DocumentCheckItems.
     */
    private static class RecognitionDocsMapper extends QueryMapper {

        private DbOperation _dbo;
        private ArrayList<DocumentCheckItem> _items;

        public RecognitionDocsMapper(ArrayList<Integer> users, int withUser, DatePeriod period, Person selectedUser) {

            _items = new ArrayList<DocumentCheckItem>();

            // A null period leaves both bounds null.
            Date startPeriod = null;
            Date endPeriod = null;

            if(period != null) {
                startPeriod = DateUtils.dateOnly(period.getStart());
                // The end bound is the start of the day after the period's last day, so that whole
                // day is covered; a period ending at 15:00 gives midnight at the start of the
                // following day.
                endPeriod = DateUtils.addDays(DateUtils.dateOnly(period.getEnd()), 1);
            }

            // A null users list falls back to the current agent alone, or to an empty list when
            // there is no agent.
            if(users == null) {
                users = new ArrayList<Integer>();

                Person user = Persons.getAgent();

                if(user != null) {
                    users.add(user.id());
                }
            }

            // -1 is passed when no user is selected.
            int selectedUserID = selectedUser == null ? -1 : selectedUser.id();

            _dbo = RecognitionDbOperations.getRecognitionDocs(withUser, startPeriod, endPeriod, selectedUserID, users);
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            // Columns 0 and 1 form the id, columns 2 to 5 are strings, and column 6 is a stored
            // double converted to a Date.
            DocumentCheckItem item = new DocumentCheckItem(new Document.ID(c.getInt(0), c.getInt(1)),
                    c.getString(2), c.getString(3), c.getString(4), c.getString(5), DateUtils.from(c.getDouble(6)));

            _items.add(item);

            return true;
        }

        public ArrayList<DocumentCheckItem> getDocItems() {
            return _items;
        }

    }

    /**
     * Reads the product code attribute id from the agent attribute once and caches it; 16000020 is
     * used when the agent has no non-empty value.
     */
    public static int getCodeAttributeId() {
        if (_productCodeAttrId == null) {
            final AttributeValue attribute = Persons.getAgentAttribute(Attributes.ID.ATTR_RECOGNITION_PRODUCT_CODE_ATTRID);
            if (attribute != null && !attribute.isEmpty()) {
                _productCodeAttrId = attribute.getInteger();
            } else {
                _productCodeAttrId = 16000020;
            }
        }

        return _productCodeAttrId;
    }

    /**
     * Drops the cached code attribute id so the next getCodeAttributeId call reads the agent
     * attribute again.
     */
    public static void clearCache() {
        _productCodeAttrId = null;
    }
}
