/*
 * Loads and saves documents as rows of DS_ORDERS, or its temp_ copy, together with their
 * attribute, merchandising, item and attachment collections, each handled by its own collection
 * mapper. get stores the DocumentParams it receives in _params. fetchObject, getFetchQuery and the
 * four mapper getters all read that field to pick the table set and the document class, so get
 * must run before them. A new id is built in memory without a query. put always writes to the
 * temp_ tables: putDocument writes the header row and may assign a fresh id, and the child
 * collections are then stored under that id.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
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
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.PreOrder;
import ru.pelraro.android.optimum.logic.docs.PromoAction;
import ru.pelraro.android.optimum.logic.docs.Request;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.persistent.Materializer;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

public class DocumentsMapper extends DbMapper<Document> {
	/**
	 * Prefix added to table names to address the auto-save copies; the second set of collection
	 * mappers is built with it.
	 */
	private static final String AUTO_SAVE_PREFIX = "temp_";
	
	/**
	 * Parameters of the last get call, kept between get and the fetch-side methods that read them,
	 * so this mapper holds per-call state.
	 */
	private DocumentParams _params;
	
	private MerchendisingItemsCollectionMapper _objectsAttributes;
	private DocumentAttachmentsCollectionMapper _attachments;
	private DocumentAttributesCollectionMapper _attributes;
	private DocumentItemsCollectionMapper _items; 
	private MerchendisingItemsCollectionMapper _objectsAttributesAutoSave;
	private DocumentAttachmentsCollectionMapper _attachmentsAutoSave;
	private DocumentAttributesCollectionMapper _attributesAutoSave;
	private DocumentItemsCollectionMapper _itemsAutoSave;	
	/**
	 * Maps a document type id to its concrete class and is filled in the constructor;
	 * getMaterializer falls back to AbstractDocument for ids not present, and report and
	 * merchandising flags take priority over this table.
	 */
	private SparseArray<Class<? extends Document>> _classesByType;
	
	@SuppressWarnings("unchecked")
	public DocumentsMapper() 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();

		_objectsAttributes = new MerchendisingItemsCollectionMapper();
		_attachments = new DocumentAttachmentsCollectionMapper();
		_attributes = new DocumentAttributesCollectionMapper();
		_items = new DocumentItemsCollectionMapper();
		_objectsAttributesAutoSave = new MerchendisingItemsCollectionMapper(AUTO_SAVE_PREFIX);
		_attachmentsAutoSave = new DocumentAttachmentsCollectionMapper(AUTO_SAVE_PREFIX);
		_attributesAutoSave = new DocumentAttributesCollectionMapper(AUTO_SAVE_PREFIX);
		_itemsAutoSave = new DocumentItemsCollectionMapper(AUTO_SAVE_PREFIX);
		
		_classesByType = new SparseArray<Class<? extends Document>>();
		// The order, invoice and internal-invoice id lists are entered first, so any fixed id
		// below that coincides with one of them replaces it, since SparseArray.put overwrites an
		// existing key.
		for (int id : DocumentTypes.getOrders()) {
			_classesByType.put(id, Order.class);
		}
		for (int id : DocumentTypes.getInvoices()) {
			_classesByType.put(id, Invoice.class);
		}
		for (int id : DocumentTypes.getInternalInvoices()) {
			_classesByType.put(id, InternalDocument.class);
		}
		
		_classesByType.put(56, Payment.class);
		_classesByType.put(673, Contract.class);
		_classesByType.put(12, MoneybackOrder.class);
		_classesByType.put(2, InvoiceCIS.class);
		_classesByType.put(80, Inventory.class);
		_classesByType.put(235, Request.class);	
		_classesByType.put(15, PreOrder.class);
		_classesByType.put(603, Merchandising.class);
		_classesByType.put(223, SaleAction.class);
		_classesByType.put(16, Issuance.class);
		_classesByType.put(104, AbstractDocument.class);
		_classesByType.put(224, PromoAction.class);
		_classesByType.put(231, PosmDocument.class);	
		_classesByType.put(232, PosmDocument.class);	
		_classesByType.put(233, PosmDocument.class);	
		_classesByType.put(234, PosmDocument.class);	
		_classesByType.put(374, Shipment.class);
	}

	@Override
	public Document get(SQLiteDatabase db, Object id) {
		_params = (DocumentParams)id;
		// A new id skips the database and only materializes an empty document of _params.type();
		// otherwise the base class load runs with _params already set for the fetch query and
		// fetchObject.
		return _params.id().isNew() ? createNewDocument(db) : super.get(db, id);
	}
	
	/**
	 * A report type yields MerchandisingReport; a merchandising type yields MerchendisingPhoto
	 * when it uses the camera and Merchandising otherwise; any other type uses its mapped class or
	 * AbstractDocument. Reflection failures while building the Materializer are rethrown as
	 * IllegalStateException.
	 */
	private Materializer getMaterializer(DocumentType type) {
		Class<? extends Document> c = _classesByType.get(type.id());
		try {
			if (type.isReport()) {
				c = MerchandisingReport.class;
			} else if (type.isMerchandising()) {
				if (type.isCameraUses()) {
					c = MerchendisingPhoto.class;
				} else {
					c = Merchandising.class;
				}
			} else {
				if (c == null)
					c = AbstractDocument.class;
			}
			return new Materializer(c);
		} catch (InvalidClassException e) {
			throw new IllegalStateException (c + " cannot be instantiated because the no-arg constructor that needs to be run is not visible or fails", e);
		} catch (SecurityException e) {
			throw new IllegalStateException ("No public no-arg constructor defined for type " + c, e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException ("No no-arg constructor defined for type " + c, e);
		}
	}	
	
	@Override
	public Document fetchObject(Cursor c, SQLiteDatabase db) {
		// Column indices follow the SELECT in getFetchQuery: 14 is OrdType, 4 is fID1 (own firm),
		// 5 is fID2 (client), 6 is fjpID and 13 is fState. The row's type picks the class to
		// materialize.
		DocumentType type = PersistentFacade.getInstance().get(DocumentType.class, c.getInt(14));
		Document doc = (Document)getMaterializer(type).materializeInstance(c);
		doc.setDocumentType(type);
		doc.setAttributes(getDocumentAttributesCollectionMapper().get(db, doc.getId()));
		doc.setOwnFirm(PersistentFacade.getInstance().get(Person.class, c.getInt(4)));
		doc.setClient(PersistentFacade.getInstance().get(Person.class, c.getInt(5)));
		doc.setState(c.getInt(13));
		
		// The merchandising collection is fetched for every document but attached only to a
		// Merchandising, as its items, or to an ItemsDocument, as merch; for other kinds it is
		// dropped.
		MerchendisingItemsCollection merchCollection = getMerchendisingItemsCollectionMapper().get(db, doc.getId());
		if (doc instanceof Merchandising) {
			((Merchandising)doc).setItems(merchCollection);
		}
		else if(doc instanceof ItemsDocument) {
			((ItemsDocument)doc).setMerch(merchCollection);
		}
		
		if (doc instanceof MerchendisingPhoto) {
			((MerchendisingPhoto)doc).setItems(getDocumentAttachmentsCollectionMapper().get(db, doc.getId()));
		}
		
		if (doc instanceof ItemsDocument ||
			doc instanceof Payment ||
			doc instanceof Contract
		) {
			// column 6 is fjpID
			doc.setJuridicalPerson(PersistentFacade.getInstance().get(Person.class,
				c.getInt(6)));
		}
		
		if (doc instanceof ItemsDocument) {
			DocumentItemsCollection docItems = getDocumentItemsCollectionMapper().get(db, doc.getId());
			// A null items collection leaves the items the materialized document already holds.
			if (docItems != null){
				((ItemsDocument)doc).setItems(docItems);
			}
		}
		
		// Documents read from the auto-save tables keep their changed state; only those loaded
		// from the main tables are marked unchanged.
		if (!_params.isAutoSave()) {
			doc.setUnchanged();
		}
		
		return doc;
	}
	
	@Override
	protected String getFetchQuery() {		
		// The leading constant 0 fills column 0, so real columns start at index 1, as
		// fetchObject's indices assume. The table is chosen per call from _params, and the inner
		// join on DocTypes drops rows whose OrdType has no matching type.
		return new StringBuilder("SELECT 0, orID, MasterFID, orNumber, fID1, fID2, fjpID, ptID, orDate, ")
				.append(" orShippingDate, orComment, orSum, orSumRoubles, fState, ")
				.append(" OrdType, MasterOrderID, MasterDocMasterfID, orBillNumber, StoreID, orShippingDateEnd, ")
				.append(" SessionPos, SessionLen, SessionId , ServiceId, plid")
				.append(" FROM ")
				.append(_params.isAutoSave() ? AUTO_SAVE_PREFIX : "")
				.append("DS_ORDERS ")
				.append("INNER JOIN DocTypes ON DocTypes.DocTypeID = ordType ")
				.append("WHERE orID = ? AND MasterFID = ?")
				.toString();
	}

	protected String getUpdateQuery() {
		// Targets only the temp_ table, whatever _params says; REPLACE replaces a row that
		// conflicts on a unique key instead of failing. The 24 placeholders are bound by position
		// in putDocument, so this column order and those bind indices must change together.
		return "REPLACE INTO " + AUTO_SAVE_PREFIX + "DS_ORDERS (orID, orNumber, fID1, fID2, ptID, orDate, orShippingDate, orShippingDateEnd, orComment, "
			+ "orSum, orSumRoubles, fState, OrdType, MasterOrderID, MasterDocMasterFID, fjpID, orBillNumber, StoreID, MasterFID, SessionPos, SessionLen, SessionId, ServiceId, plid) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// Binds the two placeholders of getFetchQuery: orID from the id part and MasterFID from
		// the agent part.
		DocumentParams p = (DocumentParams)id;
		return new Object[] {p.id().id(), p.id().agentId()};
	}

	@Override
	public void put(SQLiteDatabase db, Document object, Object id) 
			throws SQLiteException, IOException {
		Document doc = object;
		
		// putDocument runs first because it may replace an id of 0 with a newly allocated one, and
		// every collection below is keyed by doc.getId().
		putDocument(db, doc, (DocumentSessionID)id);
		_attributesAutoSave.put(db, doc.getAttributes(), doc.getId());
		
		// A Merchandising stores its items, and an ItemsDocument its merch collection, through the
		// same merchandising mapper; a null collection is skipped.
		MerchendisingItemsCollection merchCollection = null;
		if (doc instanceof Merchandising) {
			merchCollection = ((Merchandising)doc).getItems();
		} else if(doc instanceof ItemsDocument) { //TODO: Make Merchandising instance of ItemsDocument
			merchCollection = ((ItemsDocument)doc).merch();
		}
		
		if (merchCollection != null) {
			_objectsAttributesAutoSave.put(db, merchCollection, doc.getId());
		}
		
		if (doc instanceof ItemsDocument) {
			_itemsAutoSave.put(db, ((ItemsDocument)doc).getItems(), doc.getId());
		}
		
		if (doc instanceof MerchendisingPhoto) {
			_attachmentsAutoSave.put(db, ((MerchendisingPhoto)doc).getItems(),
				doc.getId());
		}		
		
		// The base put runs last, after all temp rows are written.
		super.put(db, object, id);
	}
	
	private void putDocument(SQLiteDatabase db, Document doc, DocumentSessionID dsi) {
		SQLiteStatement s = db.compileStatement(getUpdateQuery());	
		
		// Values a document kind does not supply keep these defaults: -1 for payment type,
		// juridical person, price list and store, the current time for the shipment date and
		// Null.Time for its end. Later branches override earlier ones.
		int paymentTypeId = -1;
        int juridicalPersonId = -1;
        int priceListId = -1;
        int storeId = -1;
        int ownFirmId;
        
        // A missing own firm is written as 0 here, but as -1 for an ItemsDocument below.
        if (doc.getOwnFirm() == null) {
        	ownFirmId = 0;
        } else {
            ownFirmId = doc.getOwnFirm().id();
        }
               
		Date shipmentDate = DateUtil.now();
		Date shipmentDateEnd = Null.Time;
        
        // A Payment without a bill number, and every non-payment document, store an empty string.
        String billNumber = (doc instanceof Payment && ((Payment)doc).getBillNumber() != null) ? ((Payment)doc).getBillNumber() : "";
        double sum = doc.getSum();
        double sumRoubles = doc.getSumRoubles();
        
        if (doc instanceof Payment) {
        	paymentTypeId = ((Payment)doc).paymentTypeId();
        }
        // For an ItemsDocument both shipping dates fall back to the current time when unset,
        // unlike the Null.Time end date that other documents keep.
        if (doc instanceof ItemsDocument) {
        	final ItemsDocument itemsDocument = (ItemsDocument)doc;
        	
        	paymentTypeId = itemsDocument.getPaymentTypeId();
        	priceListId = itemsDocument.getPriceListId();
        	storeId = itemsDocument.getStoreId();
        	Date nowDateTime = DateUtil.now();
        	
    		shipmentDate = itemsDocument.getShippingDate();
    		if (shipmentDate == null)
    			shipmentDate = nowDateTime;
    		shipmentDateEnd = itemsDocument.getShippingDateEnd();
    		if (shipmentDateEnd == null)
    			shipmentDateEnd = nowDateTime;

            if (doc.getOwnFirm() == null) {
            	ownFirmId = -1;
            } else {
                ownFirmId = doc.getOwnFirm().id();
            }
        }
        // Contracts reuse the shipping-date columns for their start and end dates and are always
        // saved with sum 0.
        if (doc instanceof Contract) {
        	final Contract contract = (Contract)doc;

        	Date nowDateTime = DateUtil.now();
        	
    		shipmentDate = contract.getContractDateStart();
    		if (shipmentDate == null)
    			shipmentDate = nowDateTime;
    		shipmentDateEnd = contract.getContractDateEnd();
    		if (shipmentDateEnd == null)
    			shipmentDateEnd = nowDateTime;
    		
        	sum = 0;
        }

        // The juridical person id is written only when the document uses a legal person and one is
        // set; otherwise -1 stays.
        if (doc.isLegalPersonUses()) {
    		final Person jp = doc.getJuridicalPerson();
            if (jp != null)
            	juridicalPersonId = jp.id();
        }
		// The acceptance date goes to orDate and falls back to the creation date when the document
		// has none.
		Date acceptDate;
		if (doc.acceptDate() == null)
			acceptDate = doc.creationDate();
		else
			acceptDate = doc.acceptDate();
		
		// For type 104 both dates are cut to the day, and the shipping date takes the day of the
		// end date rather than its own value.
		if (doc.getType() == 104) {
			acceptDate = DateUtil.dateOnly(acceptDate);
			shipmentDate = DateUtil.dateOnly(shipmentDateEnd);
		}
		
        final String docNumber = (doc.getDocumentNumber() != null) ? doc.getDocumentNumber().toString() : "";
        int orid = doc.getId().id();
        // An id of 0 means the row has none yet; the new id is written back to the document so
        // callers and the collection saves see it.
        if (orid == 0) {
        	orid = newDocumentId(db, doc);
        	doc.setId(orid);
        }
        
        int masterDocID = doc.getMasterDocumentId().id();
        int masterDocFID = doc.getMasterDocumentId().agentId();
        
        // POSM documents are saved without a master document link.
        if (doc instanceof PosmDocument)
        {
        	masterDocID = 0;
            masterDocFID = 0;
        }
		
		// Bind indices follow the column list of getUpdateQuery; index 19 is MasterFID, and 20 to
		// 22 hold the session position, length and id from dsi.
		s.bindLong(1, orid);
		s.bindString(2, docNumber);
		s.bindLong(3, ownFirmId);
		s.bindLong(4, doc.getClient().id());
		s.bindLong(5, paymentTypeId);
		s.bindDouble(6, DateUtil.to(acceptDate));
		s.bindDouble(7, DateUtil.to(shipmentDate));
		s.bindDouble(8, DateUtil.to(shipmentDateEnd));
		s.bindString(9, doc.getComment());
		s.bindDouble(10, MathUtils.roundAmountToWriteToSQL(sum));
		s.bindDouble(11, MathUtils.roundAmountToWriteToSQL(sumRoubles));
		s.bindLong(12, doc.getState());					
		s.bindLong(13, doc.getType());
		s.bindLong(14, masterDocID);
		s.bindLong(15, masterDocFID);
		s.bindLong(16, juridicalPersonId);
		s.bindString(17, billNumber);
		s.bindLong(18, storeId);
		s.bindLong(19, doc.getId().agentId());
		s.bindLong(20, dsi.sessionPos);
		s.bindLong(21, dsi.sessionLen);
		s.bindString(22, dsi.sessionId);
		s.bindLong(23, 0); // ServiceId
		s.bindLong(24, priceListId);

		s.execute();
		s.close();
	}

	private Document createNewDocument(SQLiteDatabase db) {
		// A missing type is rejected before anything is built. Only orID and MasterFID reach the
		// materializer, so other fields keep the chosen class's defaults, and client and type come
		// from _params.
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
	
	private int newDocumentId(SQLiteDatabase db, Document doc) {
		// The new id is one past the largest among the main table and the temp table, both for
		// this agent and positive ids only, and the DS_IDs entry of Type 1. For example, 40, 42
		// and 41 give 43, above any id already used in either table.
		final int mainDocId = getMaxDocumentId(db, "SELECT MAX(orID) FROM DS_ORDERS "
			+ "WHERE orID > 0 AND MasterFID = ?", doc.getId().agentId());
		final int tempDocId = getMaxDocumentId(db, "SELECT MAX(orID) FROM temp_DS_ORDERS "
			+ "WHERE orID > 0 AND MasterFID = ?", doc.getId().agentId());
		final int autoDocId = getMaxDocumentId(db, "SELECT Id FROM DS_IDs WHERE Type = ?", 1);
		
		return Math.max(Math.max(mainDocId, tempDocId), autoDocId) + 1;
	}
	
	private int getMaxDocumentId(SQLiteDatabase db, String sql, int param) {
		SQLiteStatement s =  null;
		try {
			s = db.compileStatement(sql);
			s.bindLong(1, param);
			return (int)s.simpleQueryForLong();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (s != null)
				s.close();
		}
	}
	
	/**
	 * These four getters choose the auto-save or main collection mapper from _params, so children
	 * are read from the same table set as the header row.
	 */
	private MerchendisingItemsCollectionMapper getMerchendisingItemsCollectionMapper() {
		return _params.isAutoSave() ? 
			_objectsAttributesAutoSave :
			_objectsAttributes;
	}
	
	private DocumentAttachmentsCollectionMapper getDocumentAttachmentsCollectionMapper() {
		return _params.isAutoSave() ? 
			_attachmentsAutoSave :
			_attachments;
	}
	
	private DocumentAttributesCollectionMapper getDocumentAttributesCollectionMapper() {
		return _params.isAutoSave() ? 
			_attributesAutoSave :
			_attributes;
	}
	
	private DocumentItemsCollectionMapper getDocumentItemsCollectionMapper() {
		return _params.isAutoSave() ? 
			_itemsAutoSave :
			_items;
	}
}
