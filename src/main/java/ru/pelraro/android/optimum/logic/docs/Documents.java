/*
 * Acts as a static facade over document storage: list and lookup methods wrap a DbOperations query
 * in PersistentFacade calls, and every factory overload ends in createDocument(DocumentParams),
 * which loads the document, sets its agent and attaches numbering, default merchandising, POSM
 * master and recognition hooks. createBySample copies a sample into a new or same-type document,
 * and assignTo and copyMerch move items, dates and merchandising values between them. Saving
 * always goes through updateDocument(doc, sessionId, updateStorage, storeResults), which commits
 * one transaction and then updates promotions, the action log, perfect-store results, visits and
 * survey events. Accept, unaccept and delete reuse the session id stored for the document, and
 * loadSessionFor rebuilds a whole session from it.
 */
package ru.pelraro.android.optimum.logic.docs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SalesRulesDocument;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.constraints.BillPrinterConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RemoveMeException;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.perfectstore.PerfectStoreUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutoSaveDocumentParams;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ExcludingAssortmentPredicate;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionExtInfo;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

@SuppressWarnings("rawtypes")
public class Documents {
	private static final String TAG = "Documents";
	/**
	 * Inherit modes read from type attribute 1308 in loadDefaultMerchandising: kDontInherit copies
	 * nothing, kThisMasterFID copies every item of the current agent's last document, and
	 * kOtherMasterFIDs searches with author id -1 and stops when the found document belongs to the
	 * current agent. Any other value is used as an attribute value id whose objects are left out
	 * of the copy.
	 */
	private static final int kOtherMasterFIDs = -2;
	private static final int kThisMasterFID = -1;
	private static final int kDontInherit = 0;

	public static ArrayList<DocumentInfo> getDocuments(ArrayList<Integer> DocIdSet,
			int from,
			int to, int statusID,
			int clientID,
			Date DateFrom, Date DateTo) {
		// The trailing flag is not passed in by the caller; it always comes from the agent
		// attribute OFID_LOADORDERSBYSHIPPINGDATE.
		return getDocuments(DocIdSet, from, to, statusID, clientID, DateFrom, DateTo,
				Persons.getAgentAttributeBoolean(Attributes.ID.OFID_LOADORDERSBYSHIPPINGDATE));
	}

	public static ArrayList<DocumentInfo> getDocuments(ArrayList<Integer> docIdSet, int typeId, int idFrom,
			int idTo, int clientId, Date dateFrom, Date dateTo, boolean addAssociatedDocs) {
		// The query decides which rows match; PersistentFacade maps each result row to a
		// DocumentInfo.
		DbOperation op = DbOperations.getDocuments(docIdSet, typeId, idFrom, idTo, clientId,
				dateFrom, dateTo, addAssociatedDocs);
		return PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
	}

	public static ArrayList<DocumentInfo> getAgentRelatedDocuments(int clientId,
			Date dateStart, Date dateEnd, int filteredDistId) {
		DbOperation op = DbOperations.getAgentRelatedDocuments(clientId, dateStart, dateEnd, filteredDistId);
		return PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
	}
	
	public static ArrayList<DocumentType> getDocumentTypes() {
		return PersistentFacade.getInstance().getCollection(
				DocumentType.class, DbOperations.getDocumentTypes());
	}

	public static ArrayList<DocumentType> getDocumentTypesReadOnly() {
		return PersistentFacade.getInstance().getCollection(
				DocumentType.class, DbOperations.getDocumentTypesReadOnly());
	}
	
	/**
	 * Status ids come straight from the database, with one duplicate pair collapsed below.
	 */
	public static List<Integer> getDocumentStatus() {
		ArrayList<Integer> statuses = PersistentFacade.getInstance().getCollection(
				Integer.class, DbOperations.getDocumentStatus());
		/**
		 * Если в списке хранятся оба статуса: и 5 и 21, удаляем дублирующий пятый
		 */
        if (statuses.contains(5) && statuses.contains(21))
        {
            // Integer.valueOf makes this remove the element equal to 5; remove(5) with an int
            // would remove whatever sits at index 5.
            statuses.remove(Integer.valueOf(5));
        }

		return statuses;
	}
	
	public static ArrayList<DocumentType> getReportDocumentTypes() {
		return PersistentFacade.getInstance().getCollection(
				DocumentType.class, DbOperations.getReportDocumentTypes());
	}

	public static ArrayList<Date> getReportDocumentDates() {
		ArrayList<Date> list = PersistentFacade.getInstance().getCollection(
				Date.class, DbOperations.getReportDocumentDates());
		// Each timestamp is cut to its date and the TreeSet drops duplicates and sorts ascending,
		// so 10:00 and 15:30 on the same day give one entry.
		TreeSet<Date> dates = new TreeSet<Date>();
		for (Date d : list) {
			dates.add(DateUtils.dateOnly(d));
		}
		return new ArrayList<Date>(dates);
	}


	public static ArrayList<DocumentType> getRecommendedDocumentTypes(Person client) {
		// A null client is sent to the query as id -1 rather than failing.
		int clientId = client == null ? -1 : client.id();
		DbOperation op = DbOperations.getRecommendedDocumentTypes(clientId);
		return PersistentFacade.getInstance().getCollection(DocumentType.class, op);
	}
	
	public static ArrayList<PaymentType> getPaymentTypes(Document document) {
		// getOwnFirm is only called when the agent flag is on, thanks to short-circuit evaluation;
		// both conditions must hold for the restricted payment list.
		boolean useBlackFirms = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ONLY_NAL_PAYMENT_BLACK) &&
			document.getOwnFirm().isBlackJuridicalPerson();
		return PersistentFacade.getInstance().getCollection(
				PaymentType.class, DbOperations.getPaymentTypes(useBlackFirms));
	}


	public static Document createDocument(Document.ID docId) {
		return createDocument(new DocumentParams(docId));
	}

	public static Document createAutoSaveDocument(AutoSaveDocumentParams params) {
		Document doc = createDocument(params);
		// A restored document is flagged so callers can tell it came from auto-save; a null result
		// is only logged and still returned.
		if (doc != null) {
			doc.setRestored(true);
		} else {
			Logger.warn(TAG, "createAutoSaveDocument return null");
		}
		return doc;
	}

	public static ArrayList<DocumentType> getAvailableInternalDocumentTypes() {

		// Returns null, not an empty list, in this recognition mode, so callers must check for
		// null.
		if (RecognitionHelper.isRecognitionWithoutSuperAndTrading())
			return null;

		ArrayList<DocumentType> types = PersistentFacade.getInstance().getCollection(
				DocumentType.class, DbOperations.getInternalDocumentTypes());

		ArrayList<Person> warehouses = PersistentFacade.getInstance().getCollection(
				Person.class, DbOperations.getWarehouses());
		// Both checks are made once, before the loop, and the loop runs only when at least one
		// warehouse kind is missing.
		boolean noVanWarehouse = Person.Null.equals(Persons.getAgentVanWarehouse());
		boolean noWarehouses = warehouses.size() == 0;

		if (noVanWarehouse || noWarehouses) {
			for (Iterator iterator = types.iterator(); iterator.hasNext(); ) {
				DocumentType docType = (DocumentType)iterator.next();
				// A type is dropped when it needs the agent's van warehouse and there is none, or
				// needs any warehouse and the list is empty; Iterator.remove avoids a
				// ConcurrentModificationException.
				if (docType.isAgentVanWarehouseUses() && noVanWarehouse ||
					docType.isWarehouseUses() && noWarehouses) {
					iterator.remove();
				}
			}
		}
		return types;
	}

	public static Document createInternalDocument(DocumentType docType) {
		Person client = Person.Null;
		Person ownFirm = null;

		// Client and own firm are chosen by type id: 3 uses the agent for both; 73 uses the van
		// warehouse for both; 72 uses the first warehouse as client (Person.Null if none) with the
		// van warehouse as own firm; 81 makes the van warehouse the client and sets no own firm;
		// any other id keeps Person.Null as client and sets no own firm.
		if (docType.id() == 3) {
			client = Persons.getAgent();
			ownFirm = client;
		} else {
			ownFirm = Persons.getAgentVanWarehouse();
			switch (docType.id()) {
				case 73:
					client = ownFirm;
					break;
				case 72:
					ArrayList<Person> warehouse = PersistentFacade.getInstance().getCollection(
							Person.class, DbOperations.getWarehouses());
					if (!warehouse.isEmpty()) {
						client = warehouse.get(0);
					}
					break;
				case 81:
					client = ownFirm;
					ownFirm = null;
					break;
				default:
					ownFirm = null;
					break;
			}
		}

		Document doc = createDocument(docType, client);
		// The attributes manager listens only while setOwnFirm runs, so it reacts to that one
		// change and is not left attached to the returned document.
		DocumentAttributesManager manager = new DocumentAttributesManager(doc);
		doc.addListener(manager);
		if (ownFirm != null) {
			doc.setOwnFirm(ownFirm);
		}
		doc.removeListener(manager);
		return doc;
	}

	public static Document createDocument(DocumentType type, Person client, boolean isNoSysDoc) {
		// A null type or client gives null with a warning instead of an exception.
		if (type == null || client == null) {
			Logger.warn(TAG, "Could not create document. DocumentType or client is null");
			return null;
		}
		int agentId = Persons.getAgentId();
		// For merchandising with isNoSysDoc, today's existing document of this type by this agent
		// for this client is reused, so a second call on the same day returns the stored document
		// instead of a new one.
		if (type.isMerchandising() && isNoSysDoc) {
			Document doc = getLastDocumentByType(type, client, agentId, DateUtils.nowDate());
			if (doc != null)
				return doc;
		}
		return createDocument(new DocumentParams(agentId, type, client));
	}

	/**
	 * Callers must pass a merchandising type; the cast below relies on createDocument returning a
	 * Merchandising for it.
	 */
	public static Merchandising createAssociatedDocument(DocumentType assocType,
		Document master, boolean createEmpty) {
		if (!assocType.isMerchandising()) {
			throw new IllegalArgumentException(
					"Associated type " + assocType + " isn't merchandising");
		}
		Merchandising doc = (Merchandising)createDocument(assocType,
				master.getClient(), true);
		// An associated document with no own firm falls back to the agent.
		if (doc.getOwnFirm() == null) {
			doc.setOwnFirm(Persons.getAgent());
		}
		// Unless an empty document is wanted, the constraint throws RemoveMeException when the
		// document has no items, so empty associated documents are discarded on check.
		if (!createEmpty) {
			doc.setItemsConstraint(new IConstraint() {
				@Override
				public void check(Document document) throws BusinessLogicException {
					ComplexDocument cd = (ComplexDocument)document;
					if (cd.isEmpty()) {
						throw new RemoveMeException(cd);
					}
				}
			});
		}
		return doc;
	}	

	public static Document createDocument(DocumentType docType, Person client) {
		// isNoSysDoc ends up true only for a merchandising type when oneDocumentPerDay is on and
		// the type is neither recognition nor a recognition system type; for example a recognition
		// type with the daily rule on still gets a fresh document.
		boolean isNoSysDoc = docType.isMerchandising() && BaseMerchandising.oneDocumentPerDay();
		boolean isSalePlanReview = docType.isRecognition() || RecognitionHelper.isSystemType(docType);
		isNoSysDoc = isNoSysDoc && !isSalePlanReview;
		return createDocument(docType, client, isNoSysDoc);
	}

	public static Document createDocument(DocumentType docType, Document master) {

		Document doc = createDocument(docType, master.getClient());
		// Master link and own firm are always copied from the master; the juridical person only
		// when the new type uses legal persons.
		if (doc != null) {
			doc.setMasterDocument(master);

			if (doc.isLegalPersonUses()) {
				doc.setJuridicalPerson(master.getJuridicalPerson());
			}
			doc.setOwnFirm(master.getOwnFirm());
		}
		return doc;
	}

	public static Document createDocument(int typeId, Document master) {
		DocumentType type = DocumentType.get(typeId);
		// An id missing from the database is logged and gives null, which the typed callers then
		// cast.
		if (type == null) {
			Logger.error(TAG, "Unable to create document of type %d. " +
					"Type does not exist in DB. Application could not handle it!",
					typeId);
			return null;
		}
		return createDocument(type, master);
	}

	public static Document createDocument(DocumentParams params) {

		// Every factory path ends here, so the hooks below apply to new, loaded, sampled and
		// auto-saved documents alike.
		Document doc = PersistentFacade.getInstance().get(Document.class, params);

		if (doc == null) {
			return null;
		}
		Person owner = Persons.getAgent();
		// The document's agent is the current agent unless the params name another author; that
		// person is loaded, and Person.Null stands in when the lookup finds nothing.
		if (owner.id() != params.id().agentId()) {
			owner = PersistentFacade.getInstance().get(Person.class, params.id().agentId());
			if (owner == null) {
				owner = Person.Null;
			}
		}
		doc.setAgent(owner);

		// Read-only documents get no numbering listener and no default merchandising.
		if (!doc.isReadOnlyState()) {
			doc.addListener(DocumentNumberManager.getInstance());
			// Default merchandising is copied only into new merchandising documents, so reopening
			// a saved one does not overwrite its values.
			if (doc instanceof Merchandising && doc.isNew()) {
				loadDefaultMerchandising((Merchandising)doc);
			}
		}
		if (doc instanceof PosmDocument) {
			DbOperation op = DbOperations.getPosmMasterDocument(doc.getClient().id());
			ArrayList<Document.ID> res = PersistentFacade.getInstance().getCollection(
					Document.ID.class, op);
			// The POSM master is the first id the query returns for the client, or an empty
			// Document.ID when there is none.
			Document.ID masterId = res != null && !res.isEmpty() ? res.get(0) : new Document.ID();
			doc.setMasterDocumentId(masterId);
		}
		if (doc.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
			RecognitionHelper.onRecognitionCreate(doc);
		}
		return doc;
	}

	/**
	 * Maps a status id to a one-character list marker; ids 1, 4, 7 and 22 share "+", and any
	 * unlisted id gives an empty string.
	 */
	public static String getStatusSymbol(int status) {

		switch (status) {

			case 1:
			case 4:
			case 7:
			case 22:
				return new String("+");

			case 5:
				return new String("*");

			case 16:
				return new String(">");

			case 17:
				return new String("^");

			case 18:
				return new String("<");

			case 19:
				return new String("x");

			case 15:
				return new String("#");

			case 21:
				return new String("~");

			case 20:
				return new String("!");

			default:
				return "";
		}
	}
	
	public static Document createBySample(Document sample, DocumentType type, Person newClient)
			throws SampleDocumentCreationFail {

		// Checks run in this order: same type denied by its attributes, then a sample of type 12,
		// then a visit-related target whose client is not in today's route (or with no route at
		// all); each throws with its own condition.
		if (sample.type().equals(type) && !sample.type().canCreateBySample(sample)) {
            throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.DeniedByAttributes);
        } else if (sample.type().id() == 12) {
            throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.InvalidDocumentType);
		} else if (type.isVisitRelated()) {
			Route route = Routes.getRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
			if(route == null || !route.getPoints().isExists(newClient)) {
                throw new SampleDocumentCreationFail(SampleDocumentCreationFail.InvalidCondition.ClientNotInRoute);
			}
		}

		boolean sameDocType = sample.type().equals(type);

		// With the same type the sample copies itself for the new client; otherwise a fresh
		// document of the target type is built.
		Document doc = sameDocType ?
				sample.sample(Persons.getAgent(), newClient) :
				Documents.createDocument(type, newClient);
		// createDocument attaches the numbering listener on its own, so it is added here only on
		// the sample() path.
		if (sameDocType) {
			doc.addListener(DocumentNumberManager.getInstance());
		}

		if (doc != null) {
			// Pricing to pricing: items are copied only across types, since sample() already
			// carries them for the same type.
			if (doc.isPricing() && sample.isPricing()) {
				ItemsDocument item = (ItemsDocument)doc;
				ItemsDocument orderItem = (ItemsDocument)sample;

				if (!sameDocType) {
					assignTo(orderItem, item);
				}

				if (sample instanceof ItemsDocument && doc instanceof ItemsDocument) {
					copyMerch(orderItem, item);
				}

				// Same client keeps the sample's own firm and juridical person; for another client
				// the sample's juridical person is kept if the new client has it, else the
				// client's first one is used, and an empty list leaves it unchanged.
				if (sample.getClient().equals(newClient)) {
					item.setOwnFirm(sample.getOwnFirm());
					item.setJuridicalPerson(sample.getJuridicalPerson());
				} else {
					List<Person> jurPersons = newClient.getLegalPersons();
					if (!jurPersons.isEmpty()) {
						if (!jurPersons.contains(sample.getJuridicalPerson())) {						
							item.setJuridicalPerson(jurPersons.get(0));
						} else {
							item.setJuridicalPerson(sample.getJuridicalPerson());
						}
					}
				}
			} else if (doc.getType() == 374) {
				ItemsDocument item = (ItemsDocument)doc;
				ItemsDocument orderItem = (ItemsDocument)sample;

				if (!sameDocType) {
					assignTo(orderItem, item);
				}

				for (DocumentItem	docItem: item.getItems()) {
					docItem.setAmount(0);
				}
			}

			DocumentAttributesManager manager = new DocumentAttributesManager(doc);
			// The manager re-evaluates client-dependent attributes only when the client changed.
			if (!sample.getClient().equals(newClient)) {
				manager.onChangePerson(doc);
			}

			// Across types only attributes the new type's manager knows are copied; a sample
			// attribute with two values becomes keys (id, 0) and (id, 1) in the same order.
			if (!sameDocType) {
				manager.onChangeJuridicalPerson(doc, doc.getJuridicalPerson());

				for (DocumentAttribute attr: manager.getAttributes()) {
					if (sample.getAttributes().contains(attr.id())) {
						int order = 0;
						for (AttributeValue value : sample.getAttributes().valuesOf(attr.id())) {
							doc.getAttributes().setValue(new AttributeKey(attr.id(), order), value);
							++order;
						}
					}
				}
			}
			
			// The calculated node number is set only when the agent flag is on and both node
			// attributes apply to this document.
			if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_CALCULATED_NODE) && 
					manager.contains(Attributes.ID.ATTR_CALCULATED_NODE_NUM) && 
					manager.contains(Attributes.ID.ATTR_CALCULATED_NODE_TYPE)) 
			{
				DocumentAttributes docAttributes = doc.getAttributes();
				AttributeValue docType = docAttributes.getValue(new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_TYPE));
				
				if (docType != null) {
					DbOperation op = DbOperations.getCalculatedNodeMaxNum(doc.getClient().id(), 
							doc.type().id(), docType.id());
					
					// The next number is the stored maximum for this client, type and node type
					// plus one; a maximum of 4 gives 5.
					int maxNum = PersistentFacade.getInstance().get(Integer.class, op);
					AttributeValue newValue = new AttributeValue(maxNum + 1);
					docAttributes.setValue(new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_NUM), newValue);					
				}
			}
		}
		// The number is generated after all copying so it reflects the final type and attributes.
		DocumentNumberManager.getInstance().generate(doc);
		return doc;
	}

	/**
	 * Works on a clone, so the template's merchandising is never changed.
	 */
	private static void copyMerch(ItemsDocument template, ItemsDocument target) {
		MerchendisingItemsCollection merch = template.merch().clone();

		if (merch.getCount() > 0) {
			// сохранить все подтипы в соответствии с типом документа- шаблона
			List<Attribute> templateAttr = template.type().getAttributesToMerchandise();
			List<Attribute> targetAttr = target.type().getAttributesToMerchandise();
			// When the target type lists no merchandising attributes the target's merchandising is
			// left as it was; otherwise values of template attributes the target does not use are
			// removed before assignment.
			if (targetAttr.size() > 0) {
				for (Attribute inAttr : templateAttr) {
					if (!targetAttr.contains(inAttr)) {
						Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iterator =
							merch.iteratorValuesOf(inAttr.id());

						while (iterator.hasNext()) {
							merch.remove(iterator.next().getKey());
						}
					}
				}
				target.setMerch(merch);	
			}
		}
	}	
	
	/**
	 * Links the target to the source as master and copies payment type, price list and a clone of
	 * the items, so later edits to the target do not touch the source items.
	 */
	private static void assignTo(ItemsDocument what, ItemsDocument to) {
		to.setMasterDocument(what);
		to.setPaymentTypeId(what.getPaymentTypeId());
		to.setPriceListId(what.getPriceListId());
		to.setItems(what.getItems().clone());
		if (to.type().isExcludingAssortmentUses()) {
			ExcludingAssortmentPredicate filter = ExcludingAssortmentPredicate.create(to.getClient(),
					null);
			if (filter != null) {
				DocumentItemsCollection items = to.getItems();
				// Walks backwards because removal by id shrinks the collection; going forward
				// would skip the item after each removed one.
				for (int i = items.size() - 1; i >= 0; i--) {
					DocumentItem docItem = items.get(i);
					if (!filter.match(docItem)) {
						items.remove(docItem.getItemId());
					}
				}
			}
		}
		if (to.type().isWarehouseUses()) {
			to.setStoreId(what.getStoreId());
		}
		if (to.type().isShippingDatesUses()) {
			Date shippingDate = what.getShippingDate();
			// A shipping date in the past or missing becomes null; a future one is copied into a
			// new Date, so a sample dated yesterday leaves the new document without a date.
			if (shippingDate == null || shippingDate.before(DateUtils.now())) {
				to.setShippingDate(null);
			} else {
				to.setShippingDate(new Date(shippingDate.getTime()));
			}
			shippingDate = what.getShippingDateEnd();
			if (shippingDate == null || shippingDate.before(DateUtils.now())) {
				to.setShippingDateEnd(null);
			} else {
				to.setShippingDateEnd(new Date(shippingDate.getTime()));
			}
		}
	}

	/**
	 * @return whether there was product activity in documents
	 */
	public static boolean updateSession(Session session, boolean createDistPromo,
			boolean updateStorage, boolean storeResults, boolean isProductActivity) {
		// An empty session returns false even when isProductActivity was passed in true.
		int sessionLen = session.size();
		if (sessionLen > 0) {
			for (int i = 0; i < sessionLen; i++) {

				// store documents in session order, starting with the first
				Document doc = session.getDocumentAt(i);
				// Each document gets its index and the session length, so three documents are
				// saved as positions 0, 1 and 2 of length 3.
				DocumentSessionID docSessionID = new DocumentSessionID(session.getSesionID(), i, sessionLen);
				// Recognition followers are created from the attributes before saving, and those
				// attributes are cleared so they are not stored with the recognition itself.
				if (doc.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
					Recognition recognition = (Recognition) doc;
					RecognitionHelper.createRecognitionFollowers(Persons.getAgentOwnerDistId(),
							recognition, docSessionID, createDistPromo);
					recognition.clearAttributes();
				}
				updateDocument(doc, docSessionID, updateStorage, storeResults);
				// The flag is ORed, so one visit-related document, or a true input, makes the
				// whole session count as product activity.
				isProductActivity |= doc.type().isVisitRelated();
				
			}
			if (storeResults && isProductActivity) {
				// The visit is built from the first document's client and creation date and marked
				// effective once for the whole session.
				Document doc = session.first();
				Visit visit = Routes.makeVisitFor(Persons.getAgent(), doc.getClient(), doc.creationDate());
				visit.setEffective();
				Routes.updateVisit(visit);
			}
			return isProductActivity;
		}
		return false;
	}

	public static void updateDocument(Document doc) {
		// A new document gets a fresh session made only of itself (position 1, length 1); an
		// existing one keeps its stored session. Failures while saving are logged and rethrown.
		DocumentSessionID sessId = doc.isNew() ? new DocumentSessionID(
				DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1) :
					Documents.loadDocumentSessionID(doc.getId());
			try {
				updateDocument(doc, sessId, true, true);
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage());
				throw e;
			}
	}

	/**
	 * Определяет сессию нового документа,
	 * сохраняет его и создает для него новый ID сессии.
	 */
	public static void updateDocumentWithNewSessionId(Document doc) {
		// Unlike updateDocument(doc), an existing document also gets a fresh session here instead
		// of its stored one.
		String sessionId = DocumentNumberManager.getInstance().generateNewSessionId(doc);
		DocumentSessionID sessId = new DocumentSessionID(sessionId, 1, 1);
		updateDocument(doc, sessId, true, true);
	}

	public static void updateDocument(Document doc, DocumentSessionID docSessionID,
			boolean updateStorage, boolean storeResults) {
		// Everything added below is written in one transaction, and none of the follow-up steps
		// run until commit returns.
		PersistentFacade.Transaction trans = PersistentFacade.getInstance().beginTransaction();

		// Newness is read before saving so the action log reports the state this save started
		// from.
		boolean isNew = doc.getId().isNew();

		// The measured time covers only adding the document to the transaction, not the commit.
		long time = System.currentTimeMillis();
		trans.add(doc, docSessionID);
		time = System.currentTimeMillis() - time;

		if (doc instanceof ItemsDocument) {
			ItemsDocument itemsDoc = (ItemsDocument)doc;
			// Stock is written only for documents that affect storage and have one loaded.
			if (itemsDoc.isEffectOnStorage() && itemsDoc.storage() != null) {
				trans.add(itemsDoc.storage(), itemsDoc.storage().id());
			}

			SaleAction action = SaleAction.cast(itemsDoc);
			if (action != null) {
				trans.add(action.rule(), action);
			}
		}

		// A deleted document also gets its recognition extra info written under the same id.
		if (doc.isDeleted()) {
			RecognitionExtInfo instance = new RecognitionExtInfo();
			Document.ID objectId = doc.getId();
			trans.add(instance, objectId);
		}

		trans.addAutoSave();
		trans.commit();

		if (doc.isMerchandising()) {
			int promotion = ((BaseMerchandising)doc).getRelatedPromotion();

			// A positive related promotion gets a sales-rules record with status 8 when the
			// document is deleted and 4 otherwise.
			if (promotion > 0) {
				SalesRulesDocument srdoc = new SalesRulesDocument(promotion,
						doc.getId(),
						doc.isDeleted() ? 8 : 4);
				PersistentFacade.getInstance().put(srdoc, null);
			}
		}

		// Deleted documents skip the save log and recognition history.
		if (!doc.isDeleted()) {
			ActionLog.logDocSave(time, doc, isNew, doc.isAccepted());
			RecognitionHelper.storeInHistory(doc);
		}

		if (doc instanceof Merchandising) {
			PerfectStoreUtils.calculate((Merchandising) doc, updateStorage, storeResults);
		}

		// Each save of a visit-related document marks the visit for its client and creation date
		// effective.
		if (doc.type().isVisitRelated()) {
			Visit visit = Routes.makeVisitFor(Persons.getAgent(), doc.getClient(), doc.creationDate());
			visit.setEffective();
			Routes.updateVisit(visit);			
		}
		
		if (doc.type().isAnketSV()) {
			updateAnket(doc);
		}

		Logger.info(TAG, "Save document number = %s typeId = %d orId = %d masterFid = %d",
				doc.getDocumentNumber(),
				doc.getType(), doc.getId().id(), doc.getId().agentId());
	}

	public static void updateDocument(Document doc, DocumentSessionID docSessionID) {
		updateDocument(doc, docSessionID, true, true);
	}

	/**
	 * Keeps one event per answered survey question whose attribute has ATTR_CREATE_EVENT_ATTR set,
	 * keyed by a text base, and deletes events whose base is no longer answered.
	 */
	private static void updateAnket(Document doc) {
		Merchandising anketSV = (Merchandising)doc;
		MerchendisingItemsCollection items = anketSV.getItems();
		HashSet<String> activeBases = new HashSet<String>();
		StringBuilder baseBuilder = new StringBuilder();
		// The prefix is agentId_docId_, so agent 7 and document 120 give "7_120_".
		baseBuilder.append(doc.getId().agentId());
		baseBuilder.append('_');
		baseBuilder.append(doc.getId().id());
		baseBuilder.append('_');

		ProductTreeNode root = Products.getProductHierarchy().getRootElement();
		// The active product tree is built once and used only to name new events.
		ProductList list = new ProductList(anketSV, root, new TreePath<ProductTreeNode>(root, root),
				new CompositeProductFilter(), null);
		ProductsTree tree = ProductList.getActiveTree(list.getNodes());

		for (Map.Entry<ObjAttributeKey, AttributeValue> itm : items) {
			ObjAttributeKey key = itm.getKey();
			int attrId = key.getAttrId();
			AttributeValue val = itm.getValue();

			if (val == null)
				continue;

			Attribute attribute = PersistentFacade.getInstance().get(Attribute.class, attrId);
			AttributeValue attrVal = attribute.attributes().getFirstValue(Attributes.ID.ATTR_CREATE_EVENT_ATTR);

			// Question base adds dictId_oid_attrId; dictionary 3, object 45 and attribute 900 give
			// "7_120_3_45_900".
			if (attrVal != null && attrVal.getBoolean()) { // один из соответствующих вопросов

				StringBuilder base = new StringBuilder(baseBuilder.toString());
				base.append(key.getDictId());
				base.append('_');
				base.append(key.getOId());
				base.append('_');
				base.append(attrId);
				activeBases.add(base.toString());

				ArrayList<Event> events = PersistentFacade.getInstance().getCollection(
						Event.class, DbOperations.getEventLikeBase(base.toString()));

				Event event = null;
				// No stored event with this base means a planned audit event is created, named
				// after the product node and tagged with the base.
				if (events == null || events.size() <= 0) {
					event = new Event(doc.getClient(), doc.getAgent(), Attributes.Value.ATTR_EVENT_IMPORTANCE_MEDIUM);
					String visibleName = tree.find(key.getObjId()).getData().visibleName();
					event.setSubject(visibleName);
					event.setStatus(Attributes.Value.ATTRV_EVENT_STATE_PLANNED);
					event.setType(Attributes.Value.ATTR_EVENT_TYPE_SV_AUDIT);
					Person autoGeneratedResponsiblePerson = Person.createNewClientObject();
					autoGeneratedResponsiblePerson.setId(-1);
					event.setResponsiblePerson(autoGeneratedResponsiblePerson);

					event.attributes().setValue(new AttributeKey(Attributes.ID.ATTR_EVENT_BASE),
							new AttributeValue(base.toString()));
				} else {
					event = events.get(0);
				}

				// An event is saved only when its text differs from the answer; save errors are
				// logged and the loop goes on.
				if (!val.getText().equals(event.getText())) {
					event.setText(val.getText());
					try {
						Events.updateEvent(event, null);
					} catch (IOException e) {
						e.printStackTrace();
						Logger.info(TAG, "Cannot save Anket event. Base: " + base);
					}
				}
			}
		}

		// удаляем несоответствующие базам события
		ArrayList<Event> eventsLike = PersistentFacade.getInstance().getCollection(
				Event.class, DbOperations.getEventLikeBase(baseBuilder.toString()));

		// Events found by the document prefix but missing from the active set are marked deleted
		// and saved.
		if (eventsLike != null) {
			for (Event evt : eventsLike) {
				AttributeValue likeComment = evt.attributes().getFirstValue(Attributes.ID.ATTR_EVENT_BASE);
				if (likeComment == null)
					continue;
				String base = likeComment.getText();
				if (!activeBases.contains(base)) {
					evt.delete();
					try {
						Events.updateEvent(evt, null); // удаляем событие, как нужно
					} catch (IOException e) {
						e.printStackTrace();
						Logger.info(TAG, "Cannot delete Anket event. Base: " + base);
					}
				}
			}
		}

	}

	@SuppressWarnings("unused")
	private static boolean documentHasPayment(ItemsDocument doc) {
		return paymentFor(doc) != null;
	}

	/**
	 * The accepted state is saved under the session id already stored for the document.
	 */
	public static void acceptDocument(Session session, Constraint returnOption, Document doc) throws AcceptException {
		doc.accept(returnOption);
		updateDocument(doc, Documents.loadDocumentSessionID(doc.getId()));
	}

	public static void unacceptDocument(Document doc) throws AcceptException {
		// Unaccepting checks BillPrinterConstraint, logs the change and saves under the stored
		// session.
		doc.unaccept(new BillPrinterConstraint());
		ActionLog.logDocAccept(doc, false);
		updateDocument(doc, Documents.loadDocumentSessionID(doc.getId()));
	}

	public static void deleteDocument(Document doc) {
		deleteDocument(doc, Documents.loadDocumentSessionID(doc.getId()));
	}
	/**
	 * Clears auto-saved documents and logs before marking the document deleted, then saves so
	 * updateDocument runs its deleted branches.
	 */
	private static void deleteDocument(Document doc, DocumentSessionID docSessionID) {

		PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
		ActionLog.logDocDelete(doc);
		doc.delete();
		if (doc instanceof SaleAction) {
			SaleAction action = (SaleAction)doc;
			// Gives back the uses this sale action took from its rule; an action that used 3 calls
			// use(-3).
			action.rule().use(0 - action.getActionUseCount());
		}
		// The LastRunScript option is reset to -1 on every delete.
		Options.getInstance().set("LastRunScript", -1);
		updateDocument(doc, docSessionID);
	}
	
	public static MoneybackOrder createMoneybackOrder(Invoice invoice) {
		// Each invoice product gets the amount its storage holds in the moneyback document, not
		// the invoice amount.
		MoneybackOrder moneyback = (MoneybackOrder)createDocument(12, invoice);
		for (DocumentItem i : invoice.getItems()) {
			double amnt = moneyback.storage().amount(i.getItemId());
			DocumentItem ditem = new DocumentItem(i.getItemId());
			ditem.setAmount(amnt);
			moneyback.getItems().set(ditem);				
		}
		return moneyback;
	}

	public static boolean alwaysCreateRecommended() {
		return Persons.getAgentAttributeBoolean(Attributes.ID.OFID_RECOMVALUEALWAYS);
	}

	public static boolean alwaysShowRecommendedAmounts() {
		int value = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_SHOW_RECOM);
		// Only bit 0 counts: 3 gives true, 2 gives false.
		return (value & 1) > 0;
	}

	public static DocumentAttribute getDocumentAttribute(Document doc, int id) {
		return PersistentFacade.getInstance().get(DocumentAttribute.class, id);
	}
	
	/**
	 * Converts each amount to the unit at the given level and sums; 24 pieces with a unit rate of
	 * 12 add 2.0.
	 */
	public static double totalAmountInUnitLevel(ItemsDocument idoc, int level, 
			ProductUnitsLoader unitsLoad) {
		double amount = 0.0D;
		for (DocumentItem item : idoc.getItems()) {
			double rate = 1.0D;
			ProductUnits pu = unitsLoad.getProductUnits(item.getItemId());

			// Missing units or no unit for the level leave rate 1, so the raw amount is added.
			if (pu != null) {
				Unit unit = pu.getSafeUnitByLevel(level);
				if (unit != null) {
					rate = unit.rate();
				}
			}
			amount += item.getAmount() / rate;
		}		
		return amount;
	}

	public static ArrayList<ObjId> getObjectsWithAttrValueID(ArrayList<Integer> attrValId) {
		DbOperation op = DbOperations.getObjectsWithAttrValueID(attrValId);
		return PersistentFacade.getInstance().getCollection(ObjId.class, op);
	}

	/**
	 * Returns whichever document id the query yields first, or null; a null creation date is
	 * passed straight to the query.
	 */
	private static Document getLastDocumentByType(DocumentType type, Person client, int authorId,
			Date creationDate) {
		DbOperation op = DbOperations.getDocumentsByType(type.id(), authorId, client.id(), creationDate);
		ArrayList<Document.ID> result = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		return result.size() > 0 ? createDocument(result.get(0)) : null;
	}
	
	/**
	 * Same first-row rule, searching by type, author, client and a document id below or before
	 * this one as the query defines.
	 */
	public static Merchandising getPreviousDocument(Merchandising doc) {
		DbOperation op = DbOperations.getPreviousDocumentsByType(doc.type().id(), doc.getId().agentId(),
				doc.getClient().id(), doc.getId().id());
		ArrayList<Document.ID> result = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		return result.size() > 0 ? (Merchandising)createDocument(result.get(0)) : null;
	}
	

	private static void loadDefaultMerchandising(Merchandising doc) {
		int attrId = 1308;
		List<AttributeValue> valLst = doc.type().attributes().valuesOf(attrId);

		if (valLst.size() == 0)
			return;

		// Only the first value of attribute 1308 is read.
		int inheritMode = valLst.get(0).getInteger();

		if (inheritMode == kDontInherit)
			return;

		int oldDocsAuthorId;
		if (inheritMode == kOtherMasterFIDs) {
			oldDocsAuthorId = kThisMasterFID; // удаляем, если найден впоследствии
		} else {
			oldDocsAuthorId = Persons.getAgent().id();
		}

		Document loadDoc = getLastDocumentByType(doc.type(), doc.getClient(), oldDocsAuthorId, null);
		if (loadDoc == null)
			return;

		Document.ID oldDocId = loadDoc.getId();

		if (inheritMode == kOtherMasterFIDs &&
				oldDocId.agentId() == Persons.getAgent().id())
			return; // выходим, если последний документ создан этим агентом

		Merchandising mdoc = (Merchandising)loadDoc;
		MerchendisingItemsCollection mitems = mdoc.getItems();
		Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> itCur = mitems.iterator();

		ArrayList<ObjId> list = null;
		HashSet<ObjId> iset = new HashSet<ObjId>();
		// For kThisMasterFID nothing is excluded; otherwise objects carrying the attribute value
		// id inheritMode are collected and their items are skipped.
		if (inheritMode != kThisMasterFID) {
			ArrayList<Integer> attrIds = new ArrayList<Integer>(Arrays.asList(inheritMode));
			list = getObjectsWithAttrValueID(attrIds);
		}

		if (list != null)
			iset.addAll(list);

		while (itCur.hasNext()) {
			Map.Entry<ObjAttributeKey, AttributeValue> itemEntry = itCur.next();
			ObjAttributeKey itemKey = itemEntry.getKey();

			AttributeValue value = itemEntry.getValue();

			if (inheritMode == kThisMasterFID ||
					!iset.contains(itemKey.getObjId())) {
				// Keys are reused as they are, so the new document gets the same object and
				// attribute keys as the source.
				ObjAttributeKey newKey = itemKey;
				doc.getItems().setValue(newKey, value);
			}

		}
	}

	/**
	 * Returns the first payment the query links to the document, or null.
	 */
	public static Payment paymentFor(ItemsDocument doc) {
		Document.ID docId = doc.getId();
		DbOperation op = DbOperations.getPaymentFor(docId.id(), docId.agentId());
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		return ids.isEmpty() ? null : (Payment) createDocument(ids.get(0));
	}

	public static Payment createPaymentFor(ItemsDocument doc, double sumRoubles) {
		// Type 56 is cast to Payment; the manager listens only while juridical person and credit
		// condition are set.
		Payment payment = (Payment) Documents.createDocument(DocumentType.get(56), doc.getClient());
		payment.setOwnFirm(doc.getOwnFirm());
		payment.setSumRoubles(sumRoubles);
		DocumentAttributesManager manager = new DocumentAttributesManager(payment);
		payment.addListener(manager);
		payment.setJuridicalPerson(doc.getJuridicalPerson());
		payment.setCreditCondition(doc.getCreditCondition());
		payment.removeListener(manager);
		return payment;
	}

	@NonNull
	public static List<Payment> getPaymentsFor(@NonNull Invoice invoice) {
		Document.ID docId = invoice.getId();
		DbOperation op = DbOperations.getPaymentsFor(docId.id(), docId.agentId());
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		// A null id list gives an empty result, so callers never get null.
		int paymentsCount = ids != null ? ids.size() : 0;
		List<Payment> result = new ArrayList<>(paymentsCount);
		if (ids != null) {
			for (Document.ID id : ids) {
				Payment payment = (Payment) createDocument(id);
				result.add(payment);
			}
		}
		return result;
	}

	public static Payment makeNewPaymentFor(ItemsDocument doc) {
		// Created with the document as master, so client, own firm and juridical person are
		// inherited first.
		Payment payment = (Payment) createDocument(56, doc);
		payment.setSumRoubles(doc.getSumRoubles());
		payment.setOwnFirm(doc.getOwnFirm());
		appendAttribute(doc.getAttributes().clone(), payment);
		return payment;		
	}

	/**
	 * Copies only values of attributes the payment's manager lists after the juridical person is
	 * applied, keeping their keys.
	 */
	private static void appendAttribute(DocumentAttributes attributes, Payment payment) {
		DocumentAttributesManager manager = new DocumentAttributesManager(payment);
		manager.onChangeJuridicalPerson(payment, payment.getJuridicalPerson());

		for (Attribute attr: manager.getAttributes()) {
			Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator = 
					attributes.valuesOf(attr);
			while (iterator.hasNext()) {
				Map.Entry<AttributeKey, AttributeValue> next = iterator.next();
				payment.getAttributes().setValue(next.getKey(), next.getValue());
			}
		}
	}

	public static Payment makeNewPaymentFor(Person client,
			Document.ID creditingId) {
		// Links the payment to the credited document by id only, without loading it.
		final Payment payment = (Payment) createDocument(DocumentType.get(56), client);
		payment.setMasterDocumentId(creditingId);
		return payment;
	}

	public static MerchandisingReport getMerchandisingReport(int typeId, Date date) {
		DbOperation op = DbOperations.getReportDocumentIDs(typeId, date);
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		if (ids != null && !ids.isEmpty()) {
			Document load = Documents.createDocument(ids.get(0));
			// Only the first id is loaded; a document of another class gives null.
			return load instanceof MerchandisingReport ?
					(MerchandisingReport)load : null;
		} else {
			return null;
		}
	}

	public static ArrayList<MerchandisingReport> getMerchandisingSectionalReport(int typeId, Date date) {
		DbOperation op = DbOperations.getSectionalReportDocumentIDs(typeId, date);
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, op);
		ArrayList<MerchandisingReport> docList = new ArrayList<MerchandisingReport>();
		if (ids != null) {
			for (Document.ID id : ids) {
				// Documents that are not MerchandisingReport are skipped.
				Document doc = Documents.createDocument(id);
				if (doc instanceof MerchandisingReport) {
					docList.add((MerchandisingReport)doc);
				}
			}
		}
		return docList;
	}

	public static ArrayList<DocumentInfo> getDayResultDocuments() {
		DbOperation op = DbOperations.getDayResultsDocuments(Persons.getAgentId());
		return PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
	}

	public static int getDocumentCount(int type, Date date, int ...ignoredTypes) {
		DbOperation dbOp = DbOperations.getDocumentCount(type, date, Persons.getAgentId(),
				ignoredTypes);
		ArrayList<Integer> result = PersistentFacade.getInstance().getCollection(Integer.class, dbOp);
		// The first row is the count; no rows give 0.
		return result != null && !result.isEmpty() ? result.get(0) : 0;
	}

	public static int getDocumentsWithAttachCount(int typeId, Date date) {
		DbOperation op = DbOperations.getDocumentsWithAttachCount(typeId, date, Persons.getAgentId());
		ArrayList<Integer> result = PersistentFacade.getInstance().getCollection(
				Integer.class, op);
		return result != null && !result.isEmpty() ? result.get(0) : 0;
	}

	public static int getMerchDocumentsCount(int typeId, Date date) {
		DbOperation op = DbOperations.getMerchDocumentsCount(typeId, date, Persons.getAgentId());
		ArrayList<Integer> result = PersistentFacade.getInstance().getCollection(
				Integer.class, op);
		int currentCnt = result != null && !result.isEmpty() ? result.get(0) : 0;
		// Adds documents with attachments to the merchandising count for the same type and date.
		return currentCnt + getDocumentsWithAttachCount(typeId, date);
	}

	public static boolean isMerchSamplesExists(int typeId, Date date) {
		DbOperation op = DbOperations.getMerchSamplesExists(typeId, date, Persons.getAgentId());
		ArrayList<Integer> result = PersistentFacade.getInstance().getCollection(
				Integer.class, op);
		int count = result != null && !result.isEmpty() ? result.get(0) : 0;
		return count > 0;
	}

	/**
	 * Выявляет инвойс, созданный по образцам заказа
	 */
	public static boolean isInvoiceBySampleOrders(Document doc) {
		// True only for type 1 whose master has type 0 or 15.
		if (doc.getType() == 1) {
			Document orderDoc = doc.master();
			if (orderDoc != null) {
				int orderDocType = orderDoc.getType();
				if (orderDocType == 0
						|| orderDocType == 15) {
					return true;
				}
			}
		}
		return false;
	}

	public static ArrayList<Attribute> getDocumentTypeEnumerableAttributes(int docTypeId) {
		DbOperation op = DbOperations.getDocumentTypeEnumerableAttributes(docTypeId);
		return PersistentFacade.getInstance().getCollection(Attribute.class, op);
	}

	/**
	 * Загружает сессию для документа из базы
	 */
	public static DocumentSessionID loadDocumentSessionID(final Document.ID docID) {

		// Fields stay at their DocumentSessionID defaults when the query finds no row.
		final DocumentSessionID dsid = new DocumentSessionID();

		QueryMapper mapper = new QueryMapper() {

			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				dsid.sessionId = cursor.getString(0);
				dsid.sessionPos = cursor.getInt(1);
				dsid.sessionLen = cursor.getInt(2);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getDocumentSessionID(docID.agentId(), docID.id());
			}
		};

		PersistentFacade.getInstance().execQuery(mapper);
		return dsid;
	}

	/**
	 * Загружает данные о временной сессии документа
	 */
	public static DocumentSessionID loadTempDocumentSessionID(final Document.ID docID) {

		// Same as loadDocumentSessionID but reads the temporary session rows.
		final DocumentSessionID dsid = new DocumentSessionID();

		QueryMapper mapper = new QueryMapper() {

			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				dsid.sessionId = cursor.getString(0);
				dsid.sessionPos = cursor.getInt(1);
				dsid.sessionLen = cursor.getInt(2);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getTempDocumentSessionID(docID.agentId(), docID.id());
			}
		};

		PersistentFacade.getInstance().execQuery(mapper);
		return dsid;
	}

	/**
	 * Создаёт набор документов на основе заданного документа
	 */
	public static Session loadSessionFor(ClientContext ctx, Document doc, boolean editMode) {

		DocumentSessionID dsid = loadDocumentSessionID(doc.getId());

		// если сесиия для документа не задана, значит документ не связан
		// с другими документами: формируем сессию на его основе
		if (dsid.sessionId.equals("")) {
			ArrayList<Document> list = new ArrayList<Document>(1);
			list.add(doc);
			return new Session(ctx, list, 0, dsid.sessionId, editMode);
		}

		final ArrayList<Document.ID> ids = new ArrayList<Document.ID>();
		final DocumentSessionID entryId = dsid;
		QueryMapper mapper = new QueryMapper() {

			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				// Each row is an agent id and document id pair, kept in query order.
				Document.ID id = new Document.ID(cursor.getInt(0), cursor.getInt(1));
				ids.add(id);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getSessionDocumentsList(entryId.sessionId);
			}
		};

		PersistentFacade.getInstance().execQuery(mapper);

		int sessionPos = 0;
		ArrayList<Document> set = new ArrayList<Document>(ids.size());
		for (int i = 0; i < ids.size(); ++i) {
			Document.ID id = ids.get(i);

			// The passed instance is used for its own id so unsaved edits stay in the session; the
			// others are loaded fresh, and sessionPos stays 0 when the document is missing from
			// the list.
			if (doc.getId().equals(id)) {
				set.add(doc);
				sessionPos = i;
			} else {
				Document document = Documents.createDocument(id);
				set.add(document);
			}
		}

		return new Session(ctx, set, sessionPos, dsid.sessionId, editMode);
	}

	public static DocumentInfo getShipment(int shipmentId) {
		DbOperation op = DbOperations.getShipment(shipmentId);
		ArrayList<DocumentInfo> docInfo = PersistentFacade.getInstance()
				.getCollection(DocumentInfo.class, op);
		// Returns the first matching DocumentInfo or null.
		return docInfo != null && docInfo.size() > 0 ? docInfo.get(0) : null;
	}

	/**
	 * True if the product has any one of the values.
	 */
	private static boolean isItemHasAttrValue(DocumentItem item, AttributeValue[] values) {
		EntityAttributesCollection coll = item.product().attributes();
		for (AttributeValue val: values) {
			if (coll.containsValue(val)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the ruble sums of items whose product has at least one of the values.
	 */
	public static double totalAmountWithAttributes(ItemsDocument doc, AttributeValue[] values) {
		double totalAmount = 0;
		for (DocumentItem item : doc.getItems()) {
			if (isItemHasAttrValue(item, values)) {
				totalAmount += item.getSumRoubles();
			}
		}
		return totalAmount;
	}

	public static double totalWeightWithAttributes(ItemsDocument doc, AttributeValue[] values) {
		double totalWeight = 0;
		for (DocumentItem item : doc.getItems()) {
			if (isItemHasAttrValue(item, values)) {
				// Weight is product weight times item amount.
				totalWeight += item.product().getWeigth() * item.getAmount();
			}
		}
		return totalWeight;
	}

	/**
	 * Возварщает значения дополнительных атрибутов клиента с кодом attrId для всех
	 * связанных с клиентом объектов из документов
	 * Словарь ключ - значение
	 * Ключ - пара (objId, dictId)
	 * Значение - значение атрибута
	 */
	public static TreeMap<Long, String> getDocObjTextAttributesToClient(final int clientId, final int attrId) {
		final TreeMap<Long, String> values = new TreeMap<Long, String>();

		QueryMapper mapper = new QueryMapper() {
			@Override
			protected DbOperation getQuery() {
				return DbOperations.getDocumentObjectsAttributesToClient(clientId, attrId);
			}

			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				int objId = cursor.getInt(0);
				int dictId = cursor.getInt(1);
				String value = cursor.getString(4);

				// objId and dictId are packed into one long key; a later row with the same pair
				// overwrites the earlier value.
				Long compositeKey = Convert.packIntPairToLong(objId, dictId);
				values.put(compositeKey, value);
				return true;
			}
		};
		PersistentFacade.getInstance().execQuery(mapper);
		return values;
	}


	/**
	 * Проверяет, нужно ли использовать фискальный регистратор для документа.
	 */
	public static boolean useFiscalRegister(Document orderDoc) {
		Person ownFirm = orderDoc.getOwnFirm();
		Person agent = Persons.getAgent();
		// Either the own firm or the agent having the fiscal flag is enough.
		return useFiscalRegisterForPerson(ownFirm) || useFiscalRegisterForPerson(agent);
	}

	private static boolean useFiscalRegisterForPerson(@NonNull Person person) {
		AttributeValue dictValue = person.attributes().getFirstValue(Attributes.ID.ATTR_USE_FISCAL_REGISTER);
		// A missing value counts as false.
		return dictValue != null && dictValue.getBoolean();
	}

	public static Document getPreviousDocument(int documentType, int clientId) {
		DbOperation op = DbOperations.getPreviousDocument(documentType, clientId);
		List<Document.ID> ids = PersistentFacade.getInstance().getCollection(Document.ID.class, op);

		// Null or empty results give null; otherwise the first id is loaded.
		return ids == null || ids.isEmpty() ? null : Documents.createDocument(ids.get(0));
	}

	public static Document getAutoSaveDocumentByType(int documentType) {
		// Passes -1 for both own firm and store.
		return getAutoSaveDocumentByType(documentType, -1, -1);
	}

	public static Document getAutoSaveDocumentByType(int documentType, int ownerFirmId, int storeId) {
		Document.ID id = PersistentFacade.getInstance().getSingle(Document.ID.class,
				DbOperations.getAutoSaveDocIdByType(documentType, ownerFirmId, storeId));
		// No auto-saved id gives null; otherwise the document is loaded and marked restored.
		return id != null ? createAutoSaveDocument(new AutoSaveDocumentParams(id)) : null;
	}
}
