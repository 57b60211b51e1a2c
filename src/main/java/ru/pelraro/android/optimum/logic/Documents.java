/*
 * Static facade for documents: it lists, creates, samples, saves, accepts, deletes and groups into
 * sessions the documents kept through PersistentFacade and the queries built by DbOperations.
 * Creation flows through the private createDocument(DocumentParams), which loads or builds the
 * document, sets its agent and, unless it is read-only, attaches DocumentNumberManager and
 * prefills new merchandising documents from an earlier one. Saving flows through the private
 * updateDocument(Document, DocumentSessionID), which stores the document with its session id,
 * position and session length, then its storage and sale-action rule. Accepting priced documents
 * that require payment also creates or reuses a linked Payment and saves it inside the same
 * session.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.Logger;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchandisingReport;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.filters.IDocumentFilter;
import ru.pelraro.android.optimum.logic.productfilter.ExcludingAssortmentPredicate;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Holds no instance state; every member is static and reads the registered agent and agent
 * attributes on each call.
 */
public class Documents {

	/**
	 * Inheritance codes compared with the integer stored in the document type's merchandising
	 * inheritance attribute; kThisMasterFID is also passed as the agent id of the lookup query
	 * when other agents' documents are wanted.
	 */
	private static final int kThisMasterFID = -1;
	private static final int kOtherMasterFIDs = -2;
	private static final int kDontInherit = 0;


	/**
	 * get collection of available documents
	 */

	public static ArrayList<DocumentInfo> getDocuments(IDocumentFilter filter) {

		// The agent flag decides whether orders are selected by shipping date instead of document
		// date; the other criteria come from the filter.
		boolean loadOrdersByShippingDate = Persons
				.getAgentAttributeBoolean(Attributes.ID.OFID_LOADORDERSBYSHIPPINGDATE);
		DbOperation o = DbOperations.getDocuments(filter.getType(), filter.getClient(), filter.getDate(),
				loadOrdersByShippingDate);
		return PersistentFacade.getInstance().getCollection(DocumentInfo.class, o);
	}

	public static ArrayList<DocumentType> getDocumentTypes(Person client) {

		// The client argument is not used; every document type the query returns is listed.
		DbOperation o = DbOperations.getDocumentTypes();
		return PersistentFacade.getInstance().getCollection(DocumentType.class, o);
	}

	public static ArrayList<DocumentType> getReportDocumentTypes() {

		return PersistentFacade.getInstance().getCollection(DocumentType.class, DbOperations.getReportDocumentTypes());
	}

	public static ArrayList<Date> getReportDocumentDates() {

		ArrayList<Date> list = PersistentFacade.getInstance().getCollection(Date.class,
				DbOperations.getReportDocumentDates());
		// Each date is cut to its day before insertion, so the TreeSet drops several documents on
		// the same day and yields the days in ascending order.
		TreeSet<Date> set = new TreeSet<Date>();
		for (Date d : list) {
			set.add(DateUtil.dateOnly(d));
		}
		return new ArrayList<Date>(set);
	}

	public static ArrayList<DocumentType> getRecommendedDocumentTypes(Person client) {
		// A null client becomes -1 in the query.
		DbOperation o = DbOperations.getRecommendedDocumentTypes(client == null ? -1 : client.id());
		return PersistentFacade.getInstance().getCollection(DocumentType.class, o);
	}

	public static ArrayList<Attribute> getAttributesToMerchendise(ComplexDocument<?> doc) {

		// Merchandising worksheets use their own attribute query; all other documents, including
		// merchandising that is not a worksheet, use the general one for the document type.
		DbOperation operation = doc.isMerchandising() && ((Merchandising) doc).isWorksheet() ? DbOperations
				.getAttributesToMerchendiseWorksheet(doc.getType()) : DbOperations.getAttributesToMerchendise(doc
				.getType());

		return PersistentFacade.getInstance().getCollection(Attribute.class, operation);
	}

	public static ArrayList<PaymentType> getPaymentTypes(Document doc) {

		boolean onlyCashPayments = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ONLY_NAL_PAYMENT_BLACK);
		// The restricted payment list is requested only when both the agent flag is set and the
		// document's own firm reports isBlackJuridicalPerson.
		boolean isWarrant = onlyCashPayments && doc.getOwnFirm().isBlackJuridicalPerson();

		return PersistentFacade.getInstance().getCollection(PaymentType.class, DbOperations.getPaymentTypes(isWarrant));
	}

	public static Document createDocument(Document.ID id) {

		// Loads an existing document by its identifier through the shared private creation path.
		return createDocument(new DocumentParams(id));
	}

	/**
	 * @return collection of internal document types available to creating for this agent
	 */
	public static ArrayList<DocumentType> getAvailableInternalDocumentTypes() {

		ArrayList<DocumentType> list = PersistentFacade.getInstance().getCollection(DocumentType.class,
				DbOperations.getInternalDocumentTypes());

		// When the agent has no van warehouse, types that use it are removed, because they could
		// not be filled in.
		Person van = Persons.getAgentVanWarehouse();
		if (Person.Null.equals(van)) {
			Iterator<DocumentType> i = list.iterator();
			while (i.hasNext()) {
				DocumentType type = i.next();
				if (type.isAgentVanWarehouseUses())
					i.remove();
			}
		}
		return list;
	}

	public static ItemsDocument createInternalDocument(DocumentType type) {

		// The client stays Person.Null and the own firm stays unset for any type id not matched
		// below.
		Person client = Person.Null;
		Person ownFirm = null;

		if (type.id() == 3) {
			client = ownFirm = Persons.getAgent();
		} else {

			Person vanWarehouse = Persons.getAgentVanWarehouse();

			switch (type.id()) {

			case 81:
				client = vanWarehouse;
				break;

			// инвентаризация на складе ТП
			case 73:
				client = vanWarehouse;
				ownFirm = vanWarehouse;
				break;

			// возврат в основной склад
			case 72:
				ownFirm = vanWarehouse;

				// The first warehouse in the query result becomes the client; with no warehouses
				// the client remains Person.Null.
				List<Person> whList = PersistentFacade.getInstance().getCollection(Person.class,
						DbOperations.getWarehouses());
				if (!whList.isEmpty()) {
					client = whList.get(0);
				}
				break;
			default:
				break;
			}
		}

		// Goes through createDocument(DocumentType, Person), so for a merchandising type an
		// existing document of the day may be returned instead of a new one.
		ItemsDocument doc = (ItemsDocument) createDocument(type, client);

		// The attributes manager listens only while the own firm is changed, so that one change
		// reaches it; it is removed before the document is returned.
		final DocumentAttributesManager manager = new DocumentAttributesManager(doc);
		doc.addListener(manager);

		if (ownFirm != null) {
			doc.setOwnFirm(ownFirm);
		}

		doc.removeListener(manager);

		return doc;
	}

	public static Document createDocument(DocumentType type, Person client) {

		// The registered agent's id is both the lookup key for an existing document and the agent
		// of a new one.
		int agentId = OptimumApplication.app().getRegisteredAgent().id();

		// With the one-per-day setting, a merchandising document already made today for this
		// client and agent is returned and no new one is created.
		if (type.isMerchandising() && BaseMerchandising.oneDocumentPerDay()) {
			Document lastDoc = getLastDocumentByType(type, client, agentId, DateUtil.nowDate());
			if (lastDoc != null)
				return lastDoc;
		}
		return createDocument(new DocumentParams(agentId, type.id(), client));
	}

	public static Document createDocument(DocumentType type, Document master) {

		// The new document takes the master's client; it gets the master's juridical person only
		// when its type uses legal persons. A null result is passed through unchanged.
		Document doc = createDocument(type, master.getClient());
		if (doc != null) {
			doc.setMasterDocument(master);
			if (doc.isLegalPersonUses()) {
				doc.setJuridicalPerson(master.getJuridicalPerson());
			}
		}
		return doc;
	}

	public static Document createDocument(int type, Document master) {

		// Returns null and logs a warning when the type id is unknown.
		DocumentType dt = DocumentTypes.get(type);
		if (dt == null) {
			Logger.warn("Documents", "Unable to create document (type = " + type + ")");
			return null;
		}
		return createDocument(dt, master);
	}

	private static Document createDocument(DocumentParams p) {

		// A null result from the facade is returned as is, with no agent or listeners set.
		Document doc = PersistentFacade.getInstance().get(Document.class, p);
		if (doc == null) {
			return null;
		} else {
			// The registered agent is reused when it matches the id stored in the document
			// identifier; otherwise that agent is loaded, and Person.Null stands in when it is not
			// found.
			Person agent = OptimumApplication.app().getRegisteredAgent();
			if (agent.id() != p.id().agentId()) {
				agent = PersistentFacade.getInstance().get(Person.class, p.id().agentId());
				if (agent == null) {
					agent = Person.Null;
				}
			}
			doc.setAgent(agent);

			// Read-only documents get no numbering listener and no inherited merchandising values.
			if (!doc.isReadOnly()) {
				doc.addListener(DocumentNumberManager.getInstance());

				// Only new merchandising documents are prefilled, so reopening a saved one keeps
				// its own values.
				if (doc instanceof Merchandising && doc.isNew()) {
					loadDefaultMerchandising((Merchandising) doc);
				}
			}
		}

		return doc;
	}

	public static Document createBySample(Document doc, DocumentType docType, Person client)
			throws SampleDocumentCreationFail {

		// Checks run in this order: sampling into the same type must be allowed, documents of type
		// id 12 are always refused, and visit-related targets need the client in today's route.
		if (doc.type().equals(docType) && !doc.type().canCreateBySample()) {
			throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.DeniedByAttributes);
		}

		if (doc.type().id() == 12) {
			throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.InvalidDocumentType);
		}

		if (docType.isVisitRelated()) {
			Route route = Routes.getRouteAtDate(DateUtil.nowDate());
			// A missing route for today counts the same as a client absent from it.
			if (route == null || !route.getPoints().isExists(client)) {
				throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.ClientNotInRoute);
			}
		}

		// Same-type samples are cloned through doc.sample; other types are created fresh and then
		// filled from the source.
		boolean isSameType = doc.type().equals(docType);

		Document sample;
		if (isSameType) {
			final Person agent = OptimumApplication.app().getRegisteredAgent();
			sample = doc.sample(agent, client);
			// The cloned sample gets the numbering listener here, since it does not pass through
			// createDocument.
			sample.addListener(DocumentNumberManager.getInstance());
		} else {
			sample = createDocument(docType, client);
		}
		if (sample != null) {
			// Runs for both branches; a null sample skips all copying and null is returned.
			sample.setOwnFirm(doc.getOwnFirm());

			if (sample.isPricing() && doc.isPricing()) {

				ItemsDocument dst = (ItemsDocument) sample;
				ItemsDocument src = (ItemsDocument) doc;
				// Same-type samples already carry items and settings from doc.sample, so assignTo
				// is used only across types.
				if (!isSameType) {
					assignTo(src, dst);
				}

				if (doc instanceof ItemsDocument && sample instanceof ItemsDocument) {
					copyMerch((ItemsDocument) doc, (ItemsDocument) sample);
				}

				// Same client: the juridical person is copied. Another client: the source
				// juridical person is kept if that client has it, else the client's first legal
				// person is used.
				if (doc.getClient().equals(client)) {
					dst.setJuridicalPerson(doc.getJuridicalPerson());
				} else {

					// If the client has no legal persons, isReset stays true and the juridical
					// person is not changed.
					boolean isReset = true;

					List<Person> lps = client.getLegalPersons();
					if (!lps.isEmpty()) {

						if (!lps.contains(doc.getJuridicalPerson())) {
							isReset = true;
						} else {
							isReset = false;
						}

						dst.setJuridicalPerson(isReset ? lps.get(0) : doc.getJuridicalPerson());
					}

					// After a reset, the copied payment type must still be offered, or creation
					// fails; the price list is cleared to -1 when it is no longer among those
					// offered for that payment type.
					if (isReset) {

						final PaymentTypesManager ptm = new PaymentTypesManager(dst);
						if (ptm.isEmpty() || !ptm.getPaymentTypes().contains(dst.paymentType())) {
							throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.PaymentTypeNotAvailable);
						}

						final PriceManager plm = new PriceManager();
						plm.onPaymentTypeChanged(ptm, dst);
						if (plm.isEmpty() || !CollectionUtil.isExists(plm.getPriceLists(), dst.getPriceListId())) {
							dst.setPriceListId(-1);
						}
					}
				}
			} else if (sample.getType() == 374) {
				// For this type, items are copied across types but every amount is set to 0, so
				// only the item list is carried over.
				ItemsDocument dst = (ItemsDocument) sample;
				ItemsDocument src = (ItemsDocument) doc;
				if (!isSameType) {
					assignTo(src, dst);
				}

				for (DocumentItem item : dst.getItems()) {
					item.setAmount(0.0);
				}
			}

			// Across types, each attribute the target's manager offers for its juridical person is
			// copied with all its values, renumbered from 0; two values for one attribute become
			// keys (id, 0) and (id, 1).
			if (!isSameType) {
				final DocumentAttributesManager dam = new DocumentAttributesManager(sample);
				dam.onChangeJuridicalPerson(sample, sample.getJuridicalPerson());
				for (DocumentAttribute da : dam.getAttributes()) {
					if (doc.getAttributes().contains(da.id())) {
						int id = 0;
						for (AttributeValue v : doc.getAttributes().valuesOf(da.id())) {
							sample.getAttributes().setValue(new AttributeKey(da.id(), id++), v);
						}
					}
				}
			}
		}
		return sample;
	}

	private static void copyMerch(ItemsDocument src, ItemsDocument dst) {

		// Works on a clone, so entries removed here never affect the source document.
		MerchendisingItemsCollection collection = src.merch().clone();
		if (collection.getCount() > 0) {

			ArrayList<Attribute> attrSrc = getAttributesToMerchendise(src);
			ArrayList<Attribute> attrDst = getAttributesToMerchendise(dst);
			// When the target type has no merchandising attributes, nothing is set; otherwise
			// values of attributes the target lacks are removed before the collection is set.
			if (attrDst.size() > 0) {
				for (final Attribute a : attrSrc) {
					if (!attrDst.contains(a)) {
						for (Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iterator = collection
								.iteratorValuesOf(a.id()); iterator.hasNext();) {
							Map.Entry<ObjAttributeKey, AttributeValue> key = iterator.next();
							collection.remove(key.getKey());
						}
					}
				}
				dst.setMerch(collection);
			}
		}
	}

	private static void assignTo(ItemsDocument src, ItemsDocument dest) {

		// The source becomes the master of the destination; payment type and price list ids are
		// copied as ids.
		dest.setMasterDocument(src);

		dest.setPaymentTypeId(src.getPaymentTypeId());
		dest.setPriceListId(src.getPriceListId());

		// copy items
		DocumentItemsCollection items = src.getItems().clone();
		// Items are cloned so later edits to the destination do not reach the source items.
		dest.setItems(items);

		// remove items of excluding assortment
		if (dest.type().isExcludingAssortmentUses()) {
			ExcludingAssortmentPredicate eap = ExcludingAssortmentPredicate.create(dest.getClient(), null);
			if (eap != null) {
				items = dest.getItems();

				// Walks from the end, so removing an item does not shift positions still to be
				// visited.
				for (int i = items.size() - 1; i >= 0; i--) {
					final DocumentItem di = items.get(i);
					if (!eap.match(di)) {
						items.remove(di.getItemId());
					}
				}
			}
		}

		if (dest.type().isWarehouseUses()) {
			dest.setStoreId(src.getStoreId());
		}

		// clear shipping dates if expired
		if (dest.type().isShippingDatesUses()) {

			// A shipping date that is null or already past is cleared; a future one is copied into
			// a new Date object. The end date follows the same rule separately.
			Date d = src.getShippingDate();
			if (d == null || d.before(DateUtil.now())) {
				dest.setShippingDate(null);
			} else {
				dest.setShippingDate(new Date(d.getTime()));
			}

			d = src.getShippingDateEnd();
			if (d == null || d.before(DateUtil.now())) {
				dest.setShippingDateEnd(null);
			} else {
				dest.setShippingDateEnd(new Date(d.getTime()));
			}
		}
	}

	public static void updateSession(Session session) {

		// Logs the full call stack at debug level to trace who saves the session.
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			sb.append("\t " + ste.toString());
		}
		Logger.debug("Documents.updateSession", sb.toString());

		// update payments

		for (int i = session.getDocumentCount() - 1; i >= 0; --i) {
			// Accepted priced documents that require payment get their payment created or reused
			// and accepted; an AcceptException leaves that payment unaccepted and does not stop
			// the loop.
			Document doc = session.getDocumentAt(i);
			if (doc.isPricing()) {
				ItemsDocument d = (ItemsDocument) doc;
				if (d.isRequiresPayment() && d.isAccepted()) {
					try {
						Payment payment = makePaymentFor((ItemsDocument) doc, session);
						payment.accept(new Constraint());
					} catch (AcceptException e) {
						// do nothing
					}
				} // if
			}
		} // for

		// update all document in session

		int size = session.getDocumentCount();
		// The size is read after the payment pass, and each document is saved with its index and
		// this size as its place in the session.
		if (size > 0) {

			boolean updateVisit = false;

			for (int i = 0; i < size; ++i) {
				Document doc = session.getDocumentAt(i);
				DocumentSessionID documentSessionId = new DocumentSessionID(session.getSesionID(), i, size);

				updateDocument(doc, documentSessionId);

				if (doc.isRouteRelated()) {
					updateVisit = true;
				}
			}

			// The visit is updated once, for the first document's client and creation date, if any
			// saved document is route-related.
			if (updateVisit) {
				// update visit status

				Document doc = session.getDocumentAt(0);
				Visit visit = Routes.makeVisitFor(doc.getClient(), doc.creationDate());
				visit.setEffective();
				Routes.updateVisit(visit);
			}
		}
	}

	public static void updateDocument(Document doc) {

		DocumentSessionID dsid;
		// A new document gets a fresh session id at position 1 of 1; an existing one keeps the
		// session data stored for it.
		if (doc.isNew()) {
			dsid = new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1);
		} else {
			dsid = loadDocumentSessionID(doc.getId());
		}
		try {
			updateDocument(doc, dsid);
		} catch (RuntimeException e) {
			Logger.error("Documents", e.getMessage());
			throw e;
		}
	}

	public static void updateDocumentWithNewSessionId(Document doc) {

		// Unlike updateDocument(Document), a new session id is generated even for a document that
		// is already saved.
		final String sid = DocumentNumberManager.getInstance().generateNewSessionId(doc);
		DocumentSessionID dsid = new DocumentSessionID(sid, 1, 1);
		updateDocument(doc, dsid);
	}

	private static void updateDocument(Document doc, DocumentSessionID documentSessionId) {
		Logger.info("OPTIMUM", "Save document " + doc.getDocumentNumber() + " Type = " + doc.getType() + " (id = "
				+ doc.getId().id() + " mastrfid = " + doc.getId().agentId() + ")");

		// Read before the save, so the log gets the identifier state as it was before put.
		final boolean isNewDocCreation = doc.getId().isNew();

		// Only the document put is timed; storage and rule writes are not counted in the logged
		// time.
		long saveTime = System.currentTimeMillis();

		PersistentFacade.getInstance().put(doc, documentSessionId);

		saveTime = System.currentTimeMillis() - saveTime;

		// Storage is written only for documents that affect it, and a rule only when
		// SaleAction.cast returns a sale action.
		if (doc instanceof ItemsDocument) {
			ItemsDocument d = (ItemsDocument) doc;
			if (d.isEffectOnStorage()) {
				PersistentFacade.getInstance().put(d.storage(), d.storage().id());
			}

			SaleAction action = SaleAction.cast(d);
			if (action != null) {
				PersistentFacade.getInstance().put(action.rule(), action);
			}
		}

		// Deleted documents are saved but not logged as saved; deletion has its own log entry.
		if (!doc.isDeleted()) {
			ActionLog.logDocSave(saveTime, doc, isNewDocCreation, doc.isAccepted());
		}

		Logger.info("OPTIMUM", "Success");
	}

	private static boolean documentHasPayment(ItemsDocument doc) {

		// Loads the first linked payment, if any, only to test whether it exists.
		Payment payment = paymentFor(doc);
		return payment != null;
	}

	public static void acceptDocument(Session session, Constraint acceptor, Document doc) throws AcceptException {

		// Acceptance runs first; when it throws, nothing is saved and no payment is made.
		doc.accept(acceptor);

		// The document is saved under its stored session data, so accepting keeps its place in the
		// session.
		DocumentSessionID dsid = loadDocumentSessionID(doc.getId());
		updateDocument(doc, dsid);

		if (doc.isPricing()) {
			ItemsDocument d = (ItemsDocument) doc;

			// A payment is created only when none exists yet; the new payment is accepted and
			// saved at the index the session reports for it.
			if (d.isRequiresPayment() && d.isAccepted() && !documentHasPayment(d)) {
				Payment payment = makePaymentFor(d, session);
				payment.accept(new Constraint());
				int index = session.findDocument(payment);
				int size = session.getDocumentCount();

				DocumentSessionID documentSessionId = new DocumentSessionID(session.getSesionID(), index, size);
				Documents.updateDocument(payment, documentSessionId);
			}

		}
	}

	public static void unacceptDocument(Document doc) throws AcceptException {

		// A fresh Constraint is used for unaccepting; the log entry is written before the save.
		Constraint acceptor = new Constraint();
		doc.unaccept(acceptor);
		ActionLog.logDocAccept(doc, false);

		DocumentSessionID dsid = loadDocumentSessionID(doc.getId());
		updateDocument(doc, dsid);
	}

	public static void deleteDocument(Document doc) {

		// Deletion is saved under the document's stored session data.
		DocumentSessionID dsid = loadDocumentSessionID(doc.getId());
		deleteDocument(doc, dsid);
	}

	private static void deleteDocument(Document doc, DocumentSessionID documentSessionId) {
		// Logged before delete so the entry is written from the document before it is marked
		// deleted.
		ActionLog.logDocDelete(doc);

		doc.delete();
		// The delete is persisted as an ordinary save of the marked document.
		updateDocument(doc, documentSessionId);

		if (doc.isRouteRelated()) {
			// update visit status

			Visit visit = Routes.makeVisitFor(doc.getClient(), doc.creationDate());
			visit.setEffective();
			Routes.updateVisit(visit);
		}
	}

	public static MoneybackOrder createMoneybackOrder(Invoice invoice) {

		// Created with the invoice as master; the cast assumes type id 12 yields a MoneybackOrder.
		MoneybackOrder doc = (MoneybackOrder) createDocument(12, invoice);
		for (DocumentItem di : invoice.getItems()) {
			// Each amount comes from the new order's storage for that item, not from the invoice;
			// an invoice line of 5 with 3 in storage gives an order line of 3.
			double amount = doc.storage().amount(di.getItemId());
			DocumentItem item = new DocumentItem(di.getItemId());
			item.setAmount(amount);

			doc.getItems().set(item);
		}

		return doc;
	}

	public static String getStatusSymbol(int statusIdentifer) {
		String str;

		// Several status ids share the plus sign; any id not listed maps to an empty string.
		switch (statusIdentifer) {
		case 1:
		case 4:
		case 7:
		case 22:
			str = new String("+");
			break;
		case 5:
			str = new String("*");
			break;
		case 15:
			str = new String("#");
			break;
		case 16:
			str = new String(">");
			break;
		case 17:
			str = new String("^");
			break;
		case 18:
			str = new String("<");
			break;
		case 19:
			str = new String("x");
			break;
		case 20:
			str = new String("!");
			break;
		case 21:
			str = new String("~");
			break;
		default:
			str = new String("");
			break;
		}

		return str;
	}

	public static boolean alwaysCreateRecommended() {

		return Persons.getAgentAttributeBoolean(Attributes.ID.OFID_RECOMVALUEALWAYS);
	}
	public static boolean alwaysShowRecommendedAmounts() {

		// Tests only the lowest bit of the integer attribute: 3 gives true, 2 gives false.
		return (Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_SHOW_RECOM) & 1) > 0;
	}
	public static DocumentAttribute getDocumentAttribute(Document doc, int id) {
		return PersistentFacade.getInstance().get(DocumentAttribute.class, id);
	}

	public static double totalAmountInUnitLevel(ItemsDocument doc, int level, ProductUnitsLoader loader) {

		// Each item's amount is divided by its unit rate at the given level; with a rate of 12, an
		// amount of 24 adds 2.
		double a = 0.0;

		for (DocumentItem item : doc.getItems()) {

			ProductUnits units = loader.getProductUnits(item.getItemId());

			// When no units or no unit at that level exist, the rate stays 1 and the raw amount is
			// added.
			double rate = 1.0;
			if (units != null) {
				Unit u = units.getSafeUnitByLevel(level);
				if (u != null) {
					rate = u.rate();
				}
			}

			a += item.getAmount() / rate;

		}
		return a;
	}

	private static ArrayList<ObjId> getObjectsWithAttrValueID(int attrValueID) {
		// Returns the objects carrying the given attribute value, used to exclude them from
		// inheritance.
		DbOperation dbo = DbOperations.getObjectsWithAttrValueID(attrValueID);
		return PersistentFacade.getInstance().getCollection(ObjId.class, dbo);
	}

	private static Document getLastDocumentByType(DocumentType type, Person client, int agentId, Date date) {
		DbOperation dbo = DbOperations.getDocumentsByType(type.id(), agentId, client.id(), date);
		ArrayList<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, dbo);

		// Returns the document for the first id the query yields, or null when there is none.
		return ids.size() > 0 ? createDocument(ids.get(0)) : null;
	}

	private static void loadDefaultMerchandising(Merchandising merchDoc) {
		DocumentType dt = merchDoc.type();
		// Without the inheritance attribute on the type, or with the value kDontInherit, nothing
		// is copied.
		List<AttributeValue> values = dt.attributes().valuesOf(Attributes.ID.ATTR_INHERITANCE_MERCH_RESULTS);
		if (values.size() == 0)
			return;

		int attrValueId = values.get(0).getInteger();
		if (attrValueId == kDontInherit)
			return;

		// For kOtherMasterFIDs, the query gets kThisMasterFID as its agent id; every other value
		// selects the current agent's documents. A null date is passed, so any day qualifies.
		int agentId = (attrValueId == kOtherMasterFIDs) ? kThisMasterFID : Persons.getAgent().id();

		Document doc = getLastDocumentByType(merchDoc.type(), merchDoc.getClient(), agentId, null);
		if (doc == null)
			return;

		Document.ID docid = doc.getId();
		// For kOtherMasterFIDs, a previous document belonging to the current agent is ignored and
		// nothing is inherited.
		if (attrValueId == kOtherMasterFIDs && docid.agentId() == Persons.getAgent().id())
			// value should be loaded from other's master fid documents
			return;

		MerchendisingItemsCollection merDocItems = ((Merchandising) doc).getItems();
		// copy values of objects which don't have the attribute value
		Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iterator = merDocItems.iterator();

		HashSet<ObjId> objSet = new HashSet<ObjId>();
		ArrayList<ObjId> objs = null;
		// Except for kThisMasterFID, the attribute value is itself used as an attribute value id,
		// and objects carrying it are collected so their values are not inherited.
		if (attrValueId != kThisMasterFID)
			objs = getObjectsWithAttrValueID(attrValueId);

		if (objs != null)
			objSet.addAll(objs);

		while (iterator.hasNext()) {
			Map.Entry<ObjAttributeKey, AttributeValue> entry = iterator.next();
			ObjAttributeKey oak = entry.getKey();
			AttributeValue value = entry.getValue();
			boolean inheritValue = true;
			// With kThisMasterFID every entry is copied; otherwise entries whose object is in
			// objSet are skipped.
			if (attrValueId != kThisMasterFID) {
				if (!objSet.contains(oak.getObjId())) {
					inheritValue = true;
				} else
					inheritValue = false;
			}

			if (inheritValue) {
				merchDoc.getItems().setValue(oak, value);
			}
		}
	}

	public static Payment paymentFor(ItemsDocument doc) {

		// Looks up payments linked to this document by its id and agent id and uses the first one
		// returned.
		Document.ID master = doc.getId();
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class,
				DbOperations.getPaymentFor(master.id(), master.agentId()));

		// The cast assumes the linked document is a Payment; no links gives null.
		return ids.isEmpty() ? null : (Payment) createDocument(ids.get(0));
	}

	public static Payment makePaymentFor(ItemsDocument doc, Session session) {

		// An existing payment is added to the session unchanged; a new one is added first and then
		// gets the sum, own firm and matching attributes of the document.
		Payment p = paymentFor(doc);
		if (p != null) {
			session.addNewDocumentInBackground(p, false);
		} else {
			// Type id 56 is created with the document as master, so client and, where used,
			// juridical person come from it.
			p = (Payment) createDocument(56, doc);
			session.addNewDocumentInBackground(p, false);
			p.setSumRoubles(doc.getSumRoubles());
			p.setOwnFirm(doc.getOwnFirm());
			appendAttribute(doc.getAttributes().clone(), p);
		}
		return p;
	}

	public static Payment createPaymentFor(ItemsDocument doc, double sum) {

		// Unlike makePaymentFor, this payment has no master document and no session, and its sum
		// is supplied by the caller.
		DocumentType dt = DocumentTypes.get(56);
		Payment p = (Payment) createDocument(dt, doc.getClient());
		p.setOwnFirm(doc.getOwnFirm());
		p.setSumRoubles(sum);

		// The attributes manager listens only while the juridical person and credit condition are
		// set, then is detached.
		final DocumentAttributesManager manager = new DocumentAttributesManager(p);
		p.addListener(manager);

		p.setJuridicalPerson(doc.getJuridicalPerson());
		p.setCreditCondition(doc.getCreditCondition());

		p.removeListener(manager);

		return p;
	}

	public static Payment makeNewPaymentFor(ItemsDocument doc) {

		// Always creates a new payment, even when one is already linked, and does not add it to
		// any session.
		Payment p = (Payment) createDocument(56, doc);
		p.setSumRoubles(doc.getSumRoubles());
		p.setOwnFirm(doc.getOwnFirm());
		appendAttribute(doc.getAttributes().clone(), p);
		return p;
	}

	private static void appendAttribute(DocumentAttributes attributes, Payment payment) {

		// The manager is first told the payment's juridical person, so only attributes offered for
		// that juridical person are copied; other source attributes are dropped.
		final DocumentAttributesManager manager = new DocumentAttributesManager(payment);
		manager.onChangeJuridicalPerson(payment, payment.getJuridicalPerson());
		for (Attribute attribute : manager.getAttributes()) {
			for (Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator = attributes.valuesOf(attribute); iterator
					.hasNext();) {
				Map.Entry<AttributeKey, AttributeValue> entry = iterator.next();
				payment.getAttributes().setValue(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * create payment for the client, linked to the master document by its id only
	 */
	public static Payment makeNewPaymentFor(Person client, Document.ID masterDocID) {

		// The master is set by id alone, so no master document object is loaded or linked.
		DocumentType dt = DocumentTypes.get(56);
		Payment p = (Payment) createDocument(dt, client);
		p.setMasterDocumentId(masterDocID);
		return p;
	}

	public static MerchandisingReport getMerchandisingReport(int docTypeId, Date date) {

		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class,
				DbOperations.getReportDocumentIDs(docTypeId, date));

		MerchandisingReport report = null;
		// Only the first report id for the type and date is used; a document that is not a
		// MerchandisingReport yields null.
		if (ids != null && !ids.isEmpty()) {
			Document.ID id = ids.get(0);
			Document doc = createDocument(id);
			report = (doc instanceof MerchandisingReport) ? (MerchandisingReport) doc : null;
		}

		return report;
	}

	public static ArrayList<DocumentInfo> getDayResultDocuments() {

		// Lists day-result documents for the current agent.
		DbOperation o = DbOperations.getDayResultsDocuments(Persons.getAgentId());
		return PersistentFacade.getInstance().getCollection(DocumentInfo.class, o);
	}

	public static int getDocumentCount(int fId, int docType, Date date) {
		int agentId = Persons.getAgentId();
		final DbOperation dbo = DbOperations.getDocumentCount(fId, docType, date, agentId);
		final ArrayList<Integer> temp = PersistentFacade.getInstance().getCollection(Integer.class, dbo);
		// The count is the first value of the query result, or 0 when the result is null or empty.
		return temp != null && !temp.isEmpty() ? temp.get(0) : 0;
	}

	public static int getDocumentsWithAttachCount(int fId, Date date) {
		int agentId = Persons.getAgentId();
		final DbOperation dbo = DbOperations.getDocumentsWithAttachCount(fId, date, agentId);
		final ArrayList<Integer> temp = PersistentFacade.getInstance().getCollection(Integer.class, dbo);
		return temp != null && !temp.isEmpty() ? temp.get(0) : 0;
	}

	public static int getMerchDocumentsCount(int fId, Date date) {
		int agentId = Persons.getAgentId();
		final DbOperation dbo = DbOperations.getMerchDocumentsCount(fId, date, agentId);
		final ArrayList<Integer> temp = PersistentFacade.getInstance().getCollection(Integer.class, dbo);
		// Adds the count of documents with attachments for the same object and date to the
		// merchandising count.
		return (temp != null && !temp.isEmpty() ? temp.get(0) : 0) + getDocumentsWithAttachCount(fId, date);
	}

	public static boolean isMerchSamplesExists(int fId, Date date) {
		int agentId = Persons.getAgentId();
		final DbOperation dbo = DbOperations.getMerchSamplesExists(fId, date, agentId);
		final ArrayList<Integer> temp = PersistentFacade.getInstance().getCollection(Integer.class, dbo);
		// True only when the first returned count is positive; no result counts as 0.
		final int count = temp != null && !temp.isEmpty() ? temp.get(0) : 0;

		return count > 0;
	}

	public static boolean isInvoiceBySampleOrders(final Document doc) {

		// True only for type id 1 whose master exists and has type id 0 or 15.
		if (doc.getType() == 1) {

			final Document master = doc.master();
			if (master != null) {
				switch (master.getType()) {

				case 0:
				case 15:

					return true;

				default:
					break;
				}
			}
		}
		return false;
	}

	public static ArrayList<Attribute> getDocumentTypeEnumerableAttributes(int docTypeID) {
		DbOperation dbo = DbOperations.getDocumentTypeEnumerableAttributes(docTypeID);
		return PersistentFacade.getInstance().getCollection(Attribute.class, dbo);
	}

	public static Merchandising getPreviousDocument(Merchandising doc) {
		return (Merchandising) getLastDocumentByType(doc.type(), doc.getClient(), doc.getId().agentId(), null);
	}

	public static Document.ID getPosmMasterDocument(Person client) {

		final int clientId = client.id();
		DbOperation dbo = DbOperations.getPosmMasterDocument(clientId);
		final ArrayList<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, dbo);
		// When no id is found, a newly constructed Document.ID is returned instead of null.
		return ids != null && !ids.isEmpty() ? ids.get(0) : new Document.ID();
	}

	private static DocumentSessionID loadDocumentSessionID(final Document.ID docID) {
		// Filled by the query handler; if no row is returned it keeps whatever the no-argument
		// constructor gives.
		final DocumentSessionID dsid = new DocumentSessionID();

		QueryMapper qm = new QueryMapper() {
			@Override
			protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
				dsid.sessionId = c.getString(0);
				dsid.sessionPos = c.getInt(1);
				dsid.sessionLen = c.getInt(2);
				// Returns false after copying one row, unlike the handler in loadSessionFor, which
				// returns true for each row it collects.
				return false;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getDocumentSessionID(docID.agentId(), docID.id());
			}
		};
		PersistentFacade.getInstance().execQuery(qm);

		return dsid;
	}

	public static Session loadSessionFor(Document document) {

		final DocumentSessionID dsid = loadDocumentSessionID(document.getId());
		Session session;
		// An empty session id gives a session with only this document at index 0.
		if (dsid.sessionId.equals("")) { // create isolated session
			ArrayList<Document> documents = new ArrayList<Document>(1);
			documents.add(document);
			session = new Session(documents, 0, dsid.sessionId);
		} else {

			final ArrayList<Document.ID> ids = new ArrayList<Document.ID>();
			QueryMapper qm = new QueryMapper() {
				@Override
				protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
					Document.ID id = new Document.ID(c.getInt(0), c.getInt(1));
					ids.add(id);
					// Returns true so every document id of the session is collected in query
					// order.
					return true;
				}

				@Override
				protected DbOperation getQuery() {
					return DbOperations.getSessionDocumentsList(dsid.sessionId);
				}
			};
			PersistentFacade.getInstance().execQuery(qm);
			int index = 0;

			ArrayList<Document> documents = new ArrayList<Document>(ids.size());

			// The passed document object is reused in its own slot, and its index becomes the
			// current one; the others are loaded by id, and an id that fails to load adds null.
			for (int i = 0; i < ids.size(); i++) {
				final Document.ID id = ids.get(i);
				if (document.getId().equals(id)) {
					documents.add(document);
					index = i;
				} else {
					documents.add(Documents.createDocument(id));
				}
			}

			session = new Session(documents, index, dsid.sessionId);
		}

		return session;
	}

	public static DocumentInfo getShipment(int documentId) {
		final DbOperation operation = DbOperations.getShipment(documentId);
		ArrayList<DocumentInfo> infos = PersistentFacade.getInstance().getCollection(DocumentInfo.class, operation);
		// Returns the first shipment found for the document id, or null.
		return infos != null && infos.size() > 0 ? infos.get(0) : null;
	}
}
