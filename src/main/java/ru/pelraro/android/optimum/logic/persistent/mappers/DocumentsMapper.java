/*
 * Loads documents of many kinds from the orders table or its auto-save copy, and writes them into
 * the auto-save copy. On read, the type code picks a concrete class. A Materializer fills that
 * class from the fetch query row, and child mappers add attributes, merchandising values,
 * attachments, items and recognition links. The params passed to get are kept in a field that
 * fetchObject and the mapper selectors read, so get must run before them. On write, putDocument
 * stores the header row first, assigning an id when it is 0, and the child collections are then
 * saved under that id.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;

import ru.pelraro.android.optimum.common.DocumentTypes;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.FacesFidHelper;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.InternalDocument;
import ru.pelraro.android.optimum.logic.docs.Inventory;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.InvoiceCIS;
import ru.pelraro.android.optimum.logic.docs.Issuance;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchandisingReport;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.OrderLoading;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.PreOrder;
import ru.pelraro.android.optimum.logic.docs.PromoAction;
import ru.pelraro.android.optimum.logic.docs.Request;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.DocLinksCollection;
import ru.pelraro.android.optimum.logic.recognition.Realogram;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recognition.mappers.DocLinksCollectionMapper;

public class DocumentsMapper extends DbMapper<Document> {
    /**
     * Main orders table. Prefixed with AUTO_SAVE_PREFIX it names the auto-save copy,
     * temp_DS_ORDERS.
     */
    private static final String ORDERS_TABLE = "DS_ORDERS";

    private static final String AUTO_SAVE_PREFIX = "temp_";

    /**
     * Params of the latest get call. fetchObject, getFetchQuery and the selectors below read its
     * auto-save flag and id, so they depend on get having run first.
     */
    private DocumentParams _params;

    /**
     * Child mappers come in pairs. The unprefixed ones read from the main tables; the
     * temp_-prefixed ones serve auto-save reads and every write made by put.
     */
    private MerchendisingItemsCollectionMapper _objectsAttributes = new MerchendisingItemsCollectionMapper();

    private DocumentAttachmentsCollectionMapper _attachments = new DocumentAttachmentsCollectionMapper();

    private DocumentAttributesCollectionMapper _attributes = new DocumentAttributesCollectionMapper();

    private DocumentItemsCollectionMapper _items = new DocumentItemsCollectionMapper();

    private MerchendisingItemsCollectionMapper _objectsAttributesAutoSave =
        new MerchendisingItemsCollectionMapper(AUTO_SAVE_PREFIX);

    private DocumentAttachmentsCollectionMapper _attachmentsAutoSave =
        new DocumentAttachmentsCollectionMapper(AUTO_SAVE_PREFIX);

    private DocumentAttributesCollectionMapper _attributesAutoSave =
        new DocumentAttributesCollectionMapper(AUTO_SAVE_PREFIX);

    private DocumentItemsCollectionMapper _itemsAutoSave =
        new DocumentItemsCollectionMapper(AUTO_SAVE_PREFIX);

    private DocLinksCollectionMapper _linksMapper =
        new DocLinksCollectionMapper();

    private DocLinksCollectionMapper _linksMapperAutoSave =
        new DocLinksCollectionMapper(AUTO_SAVE_PREFIX);

    /**
     * Maps a document type code to the class materialized for it. A type flag checked in
     * getMaterializer can override the entry, and a code with no entry and no flag falls back to
     * AbstractDocument.
     */
    @SuppressWarnings("unchecked")
    private SparseArray<Class<? extends Document>> _classesByType =
        (SparseArray<Class<? extends Document>>) new SparseArray();

    public DocumentsMapper()
        throws SecurityException,
            NoSuchMethodException,
            InvalidClassException
    {
        super();

        // Group registrations come first. A later put for the same code replaces the earlier
        // class, so the single codes below win over any overlap.
        for (int t : DocumentTypes.getOrders()) {
            _classesByType.put(t, (Class<? extends Document>) Order.class);
        }
        for (int t : DocumentTypes.getInvoices()) {
            _classesByType.put(t, (Class<? extends Document>) Invoice.class);
        }
        for (int t: DocumentTypes.getInternalInvoices()) {
        	_classesByType.put(t, (Class<? extends Document>) InternalDocument.class);
        }

        _classesByType.put(56, (Class<? extends Document>) Payment.class);
        _classesByType.put(673, (Class<? extends Document>) Contract.class);
        _classesByType.put(12, (Class<? extends Document>) MoneybackOrder.class);
        _classesByType.put(2, (Class<? extends Document>) InvoiceCIS.class);
        _classesByType.put(80, (Class<? extends Document>) Inventory.class);
        _classesByType.put(235, (Class<? extends Document>) Request.class);
        _classesByType.put(15, (Class<? extends Document>) PreOrder.class);
        _classesByType.put(81, (Class<? extends Document>) OrderLoading.class);
        //TODO: Register documents with custom types here
        _classesByType.put(603, (Class<? extends Document>) Merchandising.class);
        _classesByType.put(223, (Class<? extends Document>) SaleAction.class);
        _classesByType.put(16, (Class<? extends Document>) Issuance.class);
        _classesByType.put(104,(Class<? extends Document>) AbstractDocument.class);

        _classesByType.put(224, (Class<? extends Document>)PromoAction.class);
        
        // Four type codes share the PosmDocument class.
        _classesByType.put(231, (Class<? extends Document>)PosmDocument.class);
        _classesByType.put(232, (Class<? extends Document>)PosmDocument.class);
        _classesByType.put(233, (Class<? extends Document>)PosmDocument.class);
        _classesByType.put(234, (Class<? extends Document>)PosmDocument.class);
        
        _classesByType.put(374, (Class<? extends Document>)Shipment.class);
    }

    @Override
    public Document get(SQLiteDatabase db, Object params) {
        // Stored before dispatch because fetchObject, getFetchQuery and the mapper selectors all
        // read _params during super.get.
        _params = (DocumentParams) params;

        // A new id skips the database and builds an empty document of the requested type; any
        // other id is fetched by the base mapper.
        return _params.id().isNew() ?
                createNewDocument(db) :
                super.get(db, params);
    }

    /**
     * Type flags are checked before the registered class, in this order: report, recognition,
     * realogram or planogram, then merchandising. Only when none applies is the registered class
     * used, or AbstractDocument when none is registered. For example, a merchandising type that
     * uses the camera yields MerchendisingPhoto even though its code is registered as
     * Merchandising.
     */
    private Materializer getMaterializer(final DocumentType dt) {
        Class<? extends Document> docCls = _classesByType.get(dt.id());
        Materializer result = null;
        try {
            if(dt.isReport()) {
                docCls = MerchandisingReport.class;
            }
            else if (dt.isRecognition()) {
                docCls = Recognition.class;
            }
            else if (dt.isRealogram() || dt.isPlanogram()) {
                docCls = Realogram.class;
            }
            else if (dt.isMerchandising()) {
            	if (dt.isCameraUses()) {
            		docCls = MerchendisingPhoto.class;
            	}
            	else {
            		docCls = Merchandising.class;
            	}
            }
            else if (docCls == null) {
                docCls = AbstractDocument.class;
            }
            // Reflection failures while preparing the no-arg constructor are rethrown as
            // IllegalStateException naming the class.
            result = new Materializer(docCls);
        } catch (InvalidClassException e) {
            throw new IllegalStateException(docCls +
                    " cannot be instantiated because the no-arg constructor that needs to be run is not visible or fails", e);
        } catch (SecurityException e) {
            throw new IllegalStateException("No public no-arg constructor defined for type " + docCls, e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("No no-arg constructor defined for type " + docCls, e);
        }

        return result;
    }

    @Override
    public Document fetchObject(Cursor cursor, SQLiteDatabase db) {

        // Column indexes follow the select list in getFetchQuery: 14 is OrdType, 4 and 5 are fID1
        // and fID2, 13 is fState, 20 to 22 are the session fields, 6 is fjpID and 24 is plid.
        // Adding or reordering columns there shifts all of them.
        DocumentType dt = DocumentType.get(cursor.getInt(14));
        Document document = (Document) getMaterializer(dt).materializeInstance(cursor);
        document.setDocumentType(dt);
        document.setAttributes(getDocumentAttributesCollectionMapper().
            get(db, document.getId()));

        // Own firm and client are looked up as Person objects by the ids stored in fID1 and fID2.
        document.setOwnFirm(PersistentFacade.getInstance().get(Person.class, cursor.getInt(4)));
        document.setClient(PersistentFacade.getInstance().get(Person.class, cursor.getInt(5)));
        document.setState(cursor.getInt(13));
        // A session is attached only when SessionId is not NULL, built from its id, position and
        // length.
        if (!cursor.isNull(22))
            document.setSessionID(new DocumentSessionID(cursor.getString(22), cursor.getInt(20), cursor.getInt(21)));
        // Merchandising values are loaded for every document and then attached by kind. They
        // become the items of a Merchandising document or the merch of an ItemsDocument, and a
        // MerchendisingPhoto also gets them as content attributes.
        MerchendisingItemsCollection coll =
            getMerchendisingItemsCollectionMapper().get(db, document.getId());
        if (document instanceof Merchandising) {
            ((Merchandising) document).setItems(coll);

        } else {
        	if (document instanceof ItemsDocument )
        		((ItemsDocument) document).setMerch(coll);
        }

        if (document instanceof BaseMerchandising) {
            BaseMerchandising m = (BaseMerchandising) document;
            DocumentAttachmentsCollection atts = getDocumentAttachmentsCollectionMapper().get(db, document.getId());
            // A missing attachments collection is replaced by an empty one, so BaseMerchandising
            // documents never get null attachments here.
            m.setAttachments(atts == null ? new DocumentAttachmentsCollection() : atts);

            if(document.type().isPromotion()){
            	// For promotion types the related promotion id is queried, and it is set only when
            	// the query returns a value.
            	Integer promoId = PersistentFacade.getInstance().get(Integer.class, DbOperations.getRelatedPromotionForDoc(document.getId()));
            	if(promoId != null){
            		m.setRelatedPromotion(promoId);
            	}
            	
            }
            
            if(document instanceof MerchendisingPhoto){
            	((MerchendisingPhoto)document).setContentAttributes(coll);
            }
        }

        // Only items documents, payments and contracts get a juridical person, read from fjpID.
        if (document instanceof ItemsDocument  || (document instanceof Payment) || (document instanceof Contract)) {
            int juridicalFID = cursor.getInt(6);
            document.setJuridicalPerson(PersistentFacade.getInstance().get(Person.class, juridicalFID));
        }

        if (document instanceof ItemsDocument) {
            DocumentItemsCollection items =
                getDocumentItemsCollectionMapper().get(db, document.getId());
            // Items are set only when the mapper returns a collection, so a null result keeps
            // whatever the materialized instance already holds.
            if (items != null) {
                ((ItemsDocument) document).setItems(items);
            }
            ((ItemsDocument) document).setPriceListId(cursor.getInt(24));
        }

        if (document instanceof Recognition) {
            DocLinksCollection links = getDocsLinkMapper().get(db, document.getId());
            ((Recognition) document).setLinks(links);
        }

        // Only documents read from the main table are marked unchanged; ones read from the
        // auto-save table keep the change state materialization left.
        if (!_params.isAutoSave())
            document.setUnchanged();

        return document;
    }

    @Override
    protected String getFetchQuery() {
        // The leading constant 0 shifts every real column by one, which is why orID is cursor
        // index 1. The auto-save flag chooses the table, and the inner join to DocTypes drops rows
        // whose OrdType has no type entry.
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("0, orID, MasterFID, orNumber, fID1, fID2, fjpID, ptID, orDate, ").
            append(" orShippingDate, orComment, orSum, orSumRoubles, fState, ").
            append("OrdType, MasterOrderID, MasterDocMasterfID, orBillNumber, StoreID, orShippingDateEnd, ").
            append("SessionPos, SessionLen, SessionId ").
            append(", ServiceId").
            append(", plid").
            append(", ScriptId, ScriptPos").
            append(", DocID").
            append(" FROM ").
            append(_params.isAutoSave() ? AUTO_SAVE_PREFIX : "").
            append(ORDERS_TABLE).
            append(" ");
        query.append("INNER JOIN DocTypes ON DocTypes.DocTypeID = ordType ");
        // Both placeholders are bound by getParameters: orID first, then MasterFID.
        query.append("WHERE orID = ? AND MasterFID = ?");

        return query.toString();
    }

    @Override
    protected Object[] getParameters(Object id) {
        // The id argument is the DocumentParams passed to get; its document id and agent id fill
        // the two placeholders.
        final DocumentParams params = (DocumentParams) id;
        return new Object[] {
            params.id().id(),
            params.id().agentId()
        };
    }

    /**
     * Параметр put: сохранить во временные таблицы только значения мерчендайзинга документа.
     */
    public static final Object PayloadSaveOnlyMerch = new Object();

    /**
     * With the PayloadSaveOnlyMerch marker, compared by identity, only the merchandising values
     * are written to the auto-save table and their filter is cleared. Any other params value must
     * be a DocumentSessionID, since putDocument casts it.
     */
    @Override
    public void put(SQLiteDatabase db, Document item, Object params) throws SQLiteException, IOException {
        if (params == PayloadSaveOnlyMerch) {
            MerchendisingItemsCollection merch = null;
            if (item instanceof Merchandising)
                merch = ((Merchandising) item).getItems();
            else if (item instanceof ItemsDocument)
                merch = ((ItemsDocument) item).merch();

            if (merch != null) {
                _objectsAttributesAutoSave.put(db, merch, item.getId());
                merch.setFilter(null);
            }
            return;
        }

        // The client fid is reloaded before putDocument binds the client id into fID2.
        item.getClient().reloadRealFid();

        // The header must be written first. For an id of 0, putDocument assigns the new id, and
        // every child collection below is saved under item.getId().
        putDocument(db, item, (DocumentSessionID) params);
        RecognitionHelper.storeInHistory(item);

        // All child collections go to temp_-prefixed tables, matching the header, which
        // getUpdateQuery always writes to the auto-save orders table.
        _attributesAutoSave.put(db, item.getAttributes(), item.getId());
        MerchendisingItemsCollection coll = null;
        if (item instanceof Merchandising) {
            coll = (((Merchandising)item).getItems());
        }
        else if(item instanceof ItemsDocument)
        	coll = (((ItemsDocument)item).merch());
        
        if(coll != null)
        	_objectsAttributesAutoSave.put(db, coll, item.getId());


        if (item instanceof ItemsDocument) {
            _itemsAutoSave.put(db, ((ItemsDocument)item).getItems(), item.getId());
        }

        if (item instanceof BaseMerchandising) {
            _attachmentsAutoSave.put(db, ((BaseMerchandising) item).getAttachments(), item.getId());
            if(item instanceof MerchendisingPhoto){
            	MerchendisingItemsCollection collAttributes = ((MerchendisingPhoto) item).getContentAttributes();
            	// Content attributes go through the same merchandising mapper as the merch
            	// collection, under the same document id.
            	_objectsAttributesAutoSave.put(db, collAttributes, item.getId());
            }
        }

        if (item instanceof Recognition) {
            _linksMapperAutoSave.put(db, ((Recognition) item).getLinks(), item.getId());
        }

        // The base put runs last, after the header and child rows are stored.
        super.put(db, item, params);
    }

    /**
     * Builds one REPLACE row from the document, with defaults for fields a kind does not have. The
     * shipping date defaults to now and the shipping end to Invalid.Time; juridical fid, price
     * list and store default to -1, and own firm to 0 when absent. Payment type is -1 unless the
     * document is a payment or an items document.
     */
    private void putDocument(SQLiteDatabase db, Document doc, DocumentSessionID ssParam) {
        SQLiteStatement st = db.compileStatement(getUpdateQuery());
        
        int ourFirm = (doc.getOwnFirm()==null)?0:doc.getOwnFirm().id();
        Date shDate = DateUtils.now();
        Date shDateEnd = Invalid.Time;
        String billNumber = "";
        // Only payments store a bill number and payment type, and an empty string is written when
        // the number is null.
        boolean billNumberUses = (doc instanceof Payment);
        if (billNumberUses) {
        	Payment p = (Payment) doc;
        	if (p.getBillNumber() != null)
                billNumber = p.getBillNumber();
        }
        double sum = doc.getSum();
        double sumRoubles = doc.getSumRoubles();
        int paymentTypeID = billNumberUses ? ((Payment) doc).paymentTypeId() : -1;
        int juridicalFid = -1;
        int priceListId = -1;
        int storeId = -1;
        
        

        // For items documents both dates start at now and are replaced by the shipping date and
        // shipping end when set. For example, a shipping date with no end stores that date and
        // now. A missing own firm becomes -1 here instead of 0.
        if (doc instanceof ItemsDocument) {
            ItemsDocument itemsDoc = (ItemsDocument)doc;
            paymentTypeID = itemsDoc.getPaymentTypeId();
            priceListId = itemsDoc.getPriceListId();
            storeId = itemsDoc.getStoreId();
            shDateEnd= DateUtils.now();
            shDate = itemsDoc.getShippingDate();
            if(shDate==null)
                shDate =  shDateEnd;
            
            Date shEnd = itemsDoc.getShippingDateEnd();
            if(shEnd!=null)
            	shDateEnd=shEnd;
            
            ourFirm = (doc.getOwnFirm()==null)?-1:doc.getOwnFirm().id();
        }
        
        // Contracts store their start and end dates in the shipping columns, with the same
        // fallback to now, and always store a sum of 0.
        if (doc instanceof Contract) {
        	Contract contractDoc = (Contract) doc;
            shDateEnd= DateUtils.now();
            shDate = contractDoc.getContractDateStart();
            if(shDate==null)
            	shDate =  shDateEnd;
            
            Date shEnd = contractDoc.getContractDateEnd();
            if(shEnd!=null)
            	shDateEnd=shEnd;

            sum = 0;
        }
        
        // The juridical person's id is translated through FacesFidHelper; without a juridical
        // person, fjpID stays -1.
        if (doc.isLegalPersonUses()) {
            Person jp = doc.getJuridicalPerson();
            if (jp != null)
                juridicalFid = FacesFidHelper.getRealFid(jp.id());
        }
        // The accept date, when present, is stored as the order date in place of the creation
        // date.
        Date creationDate = doc.acceptDate() == null ?
                doc.creationDate() : doc.acceptDate();

        // For type code 104 both stored dates lose their time part, and the shipping date is taken
        // from the shipping end.
        if (doc.getType() == 104){
            creationDate = DateUtils.dateOnly(creationDate);
            shDate = DateUtils.dateOnly(shDateEnd); //!import. do not change
        }

        String docNumber = doc.getDocumentNumber() != null
                ? doc.getDocumentNumber().toString() : "";

        int id = doc.getId().id();
        int masterid = 0;
        int masterfid = 0;
        // An id of 0 marks a document never stored before; a new id is computed and set on the
        // document before binding.
        if (id == 0) {
            id = newDocumentId( db, doc);
            doc.setId(id);
        }

        masterid = doc.getMasterDocumentId().id();
        masterfid = doc.getMasterDocumentId().agentId();
        // PosmDocument rows never store a master document link.
        if(doc instanceof PosmDocument){
        	masterfid=masterid=0;
        }
        
        
        // Bind indexes follow the column list in getUpdateQuery. ServiceId at index 23 is always
        // 0, dates are bound as doubles through DateUtils.to, and sums are rounded by MathUtils
        // first.
        st.bindLong(1, id);
        st.bindString(2, docNumber);
        st.bindLong(3, ourFirm);
        st.bindLong(4, doc.getClient().id());
        st.bindLong(5, paymentTypeID);
        st.bindDouble(6, DateUtils.to(creationDate));
        st.bindDouble(7, DateUtils.to(shDate));
        st.bindDouble(8, DateUtils.to(shDateEnd));
        st.bindString(9, doc.getComment());
        st.bindDouble(10, MathUtils.roundAmountToWriteToSQL(sum));
        st.bindDouble(11, MathUtils.roundAmountToWriteToSQL(sumRoubles));
        st.bindLong(12, doc.getState());
        st.bindLong(13, doc.getType());
        st.bindLong(14, masterid);
        st.bindLong(15, masterfid);
        st.bindLong(16, juridicalFid);
        st.bindString(17, billNumber);
        st.bindLong(18, storeId);
        st.bindLong(19, doc.getId().agentId());
        st.bindLong(20, ssParam.sessionPos);
        st.bindLong(21, ssParam.sessionLen);
        st.bindString(22, ssParam.sessionId);
        st.bindLong(23, 0);
        st.bindLong(24, priceListId);
        st.bindLong(25, doc.getScriptId());
        st.bindLong(26, doc.getScriptPos());
        st.execute();
        st.close();
        // The session passed in becomes the document's session once the row is executed.
        doc.setSessionID(ssParam);
    }

    /**
     * Builds an unsaved document without touching the database. Only orID and MasterFID go to the
     * materializer, then the client and type come from the params; a null type is rejected.
     */
    private Document createNewDocument(SQLiteDatabase db) {
        if (_params.type() == null) {
            throw new IllegalArgumentException("Document type isn't specified");
        }

        ContentValues values = new ContentValues(2);
        values.put("orID", _params.id().id());
        values.put("MasterFID", _params.id().agentId());
        Document doc = (Document)getMaterializer(_params.type()).materializeInstance(values);
        doc.setClient(_params.client());
        doc.setDocumentType(_params.type());
        return doc;
    }

    /**
     * Calculates an id for a new document: the greatest of the max order id
     * in the orders table, the max order id in the auto-save orders table
     * and the last id registered in DS_IDs, plus one.
     * @param db is a specified database.
     * @param doc is a document that needs id.
     * @return id of a new document.
     */
    private int newDocumentId(SQLiteDatabase db, Document doc) {

        // Client maxima are taken per agent, counting only positive ids, in both the main and
        // auto-save tables, so an id held only by an auto-save row is not handed out again.
        int maxOrderIdOnClient = getMaxDocumentId(db,
                "SELECT MAX(orID) FROM " + ORDERS_TABLE + " WHERE orID > 0 AND MasterFID = ?",
                doc.getId().agentId());

        int maxAutoSaveIdOnClient = getMaxDocumentId(db,
                "SELECT MAX(orID) FROM " + AUTO_SAVE_PREFIX + ORDERS_TABLE + " WHERE orID > 0 AND MasterFID = ?",
                doc.getId().agentId());

        int maxIdOnClient = Math.max(maxOrderIdOnClient, maxAutoSaveIdOnClient);

        // The Type = 1 row of DS_IDs supplies the last id known on the server. For example, client
        // maxima of 41 and 45 with 50 there give 51.
        int lastIdOnServer = getMaxDocumentId(db,
                "SELECT Id FROM DS_IDs WHERE Type = ?",
                1);

        return Math.max(maxIdOnClient, lastIdOnServer) + 1;
    }

    /**
     * Runs a single-value query with one bound long. A NULL MAX reads as 0; a query that returns
     * no row, or any other SQLiteException, is printed and also yields 0.
     */
    private int getMaxDocumentId(SQLiteDatabase db, String query, int value) {
        int result = 0;
        SQLiteStatement st = null;
        try {
            st = db.compileStatement(query);
            st.bindLong(1, value);
            result = (int) st.simpleQueryForLong();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (st != null)
                st.close();
        }

        return result;
    }

    /**
     * These selectors pick the auto-save or main child mapper from _params, so they are only
     * meaningful after get has stored params.
     */
    private MerchendisingItemsCollectionMapper getMerchendisingItemsCollectionMapper() {
        return _params.isAutoSave() ? _objectsAttributesAutoSave : _objectsAttributes;
    }

    private DocumentAttachmentsCollectionMapper getDocumentAttachmentsCollectionMapper() {
        return _params.isAutoSave() ? _attachmentsAutoSave : _attachments;
    }

    private DocumentAttributesCollectionMapper getDocumentAttributesCollectionMapper() {
        return _params.isAutoSave() ? _attributesAutoSave : _attributes;
    }

    private DocumentItemsCollectionMapper getDocumentItemsCollectionMapper() {
        return _params.isAutoSave() ? _itemsAutoSave : _items;
    }

    private DocLinksCollectionMapper getDocsLinkMapper() {
        return _params.isAutoSave() ? _linksMapperAutoSave : _linksMapper;
    }

    /**
     * Always targets the auto-save orders table, whatever the auto-save flag, and REPLACE
     * overwrites a row that clashes on a unique key. Placeholders follow the listed columns in the
     * order putDocument binds them.
     */
    protected String getUpdateQuery() {
        StringBuilder sb = new StringBuilder("REPLACE INTO ");
        sb.append(AUTO_SAVE_PREFIX).append(ORDERS_TABLE).
            append(" (orID, orNumber, fID1, fID2, ptID, orDate,  orShippingDate, orShippingDateEnd, orComment, orSum, orSumRoubles, fState, ").
            append("OrdType, MasterOrderID, MasterDocMasterFID, fjpID, ").
            append("orBillNumber, StoreID, MasterFID, ").
            append("SessionPos, SessionLen, SessionId").
            append(", ServiceId").
            append(", plid").
            append(", ScriptId, ScriptPos").  
            append(") ").
            append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        return sb.toString();
    }
}
