/*
 * Builds the list of property rows shown for the document currently open in the session, and
 * writes each edit made on a row back into that document. init must run first: it takes the
 * session's current document and stops with an empty list if there is none; otherwise it prepares
 * the row creator, the warehouse list and the perfect-store node numbering, then calls
 * buildItemList and checkRecognition. buildItemList picks rows by numeric document type, then adds
 * recommended-amount, attribute and calculated-node rows. setValue maps a row index from
 * DocumentStaticItems, or else an attribute id, to the matching document setter.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.listitems.DocumentPropertiesCreator;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.recognition.RecognitionShowcaseList;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.StoreInfo;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.perfectstore.PerfectStoreUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentPropertiesData extends InitableImpl implements DocumentStaticItems
{
    /**
     * Null until init; buildItemList clears and refills this same list rather than replacing it.
     */
    private List<PropertyItem> _items = null;
    private SessionManager _editingManager;
    private Document  _document;
	private Context _context;
	private DocumentPropertiesCreator _propertiesCreator;
    private RecognitionShowcaseList _recognitionShowcases = null;
	/**
	 * Gap in hours between shipment start and end dates. It is read once here, and setValue
	 * applies it in both directions to keep the two dates apart.
	 */
	private int _delta;
	private boolean _useCalculatedNode;
	/**
	 * Node-number row from the last buildItemList. When it is non-null, a change of node type in
	 * setValue also recomputes the node number.
	 */
	private PropertyItem _attrCalculatedNodeNum;
	/**
	 * Loaded in init. For type 72 documents, the STOCK row's selected position indexes into this
	 * list instead of into the document's stores.
	 */
	private ArrayList<Person> _warehouses;

	public DocumentPropertiesData(Context context)
	{
		_context = context;
		_delta = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DELIV_DATE_DELTA);
	}

	/**
	 * initPSDoc runs before buildItemList, so any node type and number it stores are already on
	 * the document when the rows are built.
	 */
	@Override
	public void init(Bundle data)
    {
		_items = new ArrayList<PropertyItem>();

		_editingManager = Services.getSessionManager();
		// With no session manager or no current document, init returns with an empty list and the
		// creator, warehouses and node fields left unset.
		_document = (_editingManager == null) ? null : _editingManager.getSession().getCurrentDocument();
		if (_document == null) {
			return;
		}

		_useCalculatedNode = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_CALCULATED_NODE);
		_propertiesCreator = new DocumentPropertiesCreator(_context, _document, isReadOnly());
		_warehouses = PersistentFacade.getInstance().getCollection(Person.class, DbOperations.getWarehouses());
		initPSDoc();

        buildItemList();
        checkRecognition();
    }

    /**
     * Row order is: number, then type-specific rows, then recommended-amount rows (editable
     * sessions only), then document attributes, then the calculated-node edit locks. It clears
     * first, so calling it again refreshes the rows.
     */
    public void buildItemList()
    {
		_items.clear();

    	// Номер
    	_items.add(_propertiesCreator.documentNumber(false));

		// Types 0, 15 and 235 get the full sales layout. Type 1 is the same without stock and
		// shipment dates. Type 81 has no client. Type 56 adds bill number and sum. Type 673 adds
		// contract dates. Other types get the generic default rows.
		switch (_document.getType()) {
		case 0:
		case 15:
		case 235:
	    	_items.add(_propertiesCreator.ownFirm());
			_items.add(_propertiesCreator.priceList());

			// Стоковые остатки
			if (((ItemsDocument) _document).isWarehouseUses()) {
				_items.add(_propertiesCreator.stock());
			}

			// Клиент
			_items.add(_propertiesCreator.client());
			if (isShowingSalesOutletAddress())
				_items.add(_propertiesCreator.salesOutletAddress());

			// Предприятие
			_items.add(_propertiesCreator.legalPerson());

			_items.add(_propertiesCreator.payment());

			// Дата документа
			_items.add(_propertiesCreator.date());

			// Даты отгрузки
			if(Persons.getAgentAttributeInteger(Attributes.ID.OFID_CLEARDELIVERYTIME) != 2) {

				_items.add(_propertiesCreator.shipmentDate());

				if(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DELIV_DATE_END) > 0) {
					_items.add(_propertiesCreator.shipmentDateEnd());
				}
			}

			// Комментарий
			_items.add(_propertiesCreator.comment());
			break;
		case 1:
	    	_items.add(_propertiesCreator.ownFirm());
			_items.add(_propertiesCreator.priceList());

			// Клиент
			_items.add(_propertiesCreator.client());
			if (isShowingSalesOutletAddress())
				_items.add(_propertiesCreator.salesOutletAddress());

			// Предприятие
			_items.add(_propertiesCreator.legalPerson());

			_items.add(_propertiesCreator.payment());

			// Дата документа
			_items.add(_propertiesCreator.date());

			// Комментарий
			_items.add(_propertiesCreator.comment());
			break;
		case 81:
			_items.add(_propertiesCreator.ownFirm());

			// Стоковые остатки
			if (((ItemsDocument) _document).isWarehouseUses()) {
				_items.add(_propertiesCreator.stock());
			}

			// Дата документа
			_items.add(_propertiesCreator.date());

			// Отгрузить до
			_items.add(_propertiesCreator.shipmentDate());

			// Примечание
			_items.add(_propertiesCreator.comment());
			break;
		case 56:
	    	_items.add(_propertiesCreator.ownFirm());
			_items.add(_propertiesCreator.client());
			if (isShowingSalesOutletAddress())
				_items.add(_propertiesCreator.salesOutletAddress());

			// Юр. лицо
			_items.add(_propertiesCreator.legalPerson());

			// Дата документа
			_items.add(_propertiesCreator.date());

	    	_items.add(_propertiesCreator.comment());
	    	_items.add(_propertiesCreator.numberBill());
	    	_items.add(_propertiesCreator.summa());

			// Payment properties appear only once the document is confirmed and uses a fiscal
			// register.
			if(_document.isConfirmed() && Documents.useFiscalRegister(_document)) {
				_items.addAll(_propertiesCreator.paymentProperties());
			}
			break;
		case 673:
	    	_items.add(_propertiesCreator.ownFirm());

			_items.add(_propertiesCreator.client());
			if (isShowingSalesOutletAddress())
				_items.add(_propertiesCreator.salesOutletAddress());

			// Юр. лицо
			_items.add(_propertiesCreator.legalPerson());

			_items.add(_propertiesCreator.date());
			_items.add(_propertiesCreator.dateStart());
			_items.add(_propertiesCreator.dateEnd());
	    	_items.add(_propertiesCreator.summa());
	    	_items.add(_propertiesCreator.comment());
	    	break;
		default:
	    	// The sale action row comes first for type 223. The stock row is added for type 72
	    	// always, and for type 223 only when it uses a warehouse.
	    	if (_document.getType() == 223) {
				_items.add(_propertiesCreator.saleAction(_editingManager.getSession()));
			}

			if (_document.getType() == 72
					|| (_document.getType() == 223
						&& ((ItemsDocument) _document).isWarehouseUses())) {
				_items.add(_propertiesCreator.stock());
			}

	    	if (_document.canChangeOwnFirm())
	    		_items.add(_propertiesCreator.ownFirm());

	    	// Юр. лицо
			if (_document.isLegalPersonUses()) {
				_items.add(_propertiesCreator.legalPerson());
			}

	    	// Internal document types have no client, so the client and address rows are skipped.
	    	if (!_document.type().isInternalType()) {
				_items.add(_propertiesCreator.client());
				if (isShowingSalesOutletAddress())
		    		_items.add(_propertiesCreator.salesOutletAddress());
			}

			_items.add(_propertiesCreator.date());
	    	_items.add(_propertiesCreator.comment());
	    	break;
        }

		if(!isReadOnly()) {
			if(_document.type().canBeRecommended()) {
				RecommendedAmounts amounts = _editingManager.getSession().getCurrentRecommendedAmounts();
				if(amounts != null) {
					if(amounts.isCoefficientUsed()) {
						_items.add(_propertiesCreator.recomCoefficient(amounts));
						// A restored document takes the coefficient saved under
						// "LastRunRecommended", default "0". It applies only if positive: a stored
						// "1.5" sets 1.5 and recalculates, while "0" leaves the amounts as they
						// are.
						if(_document.isRestored()) {
							Options options = Options.getInstance();
							Double coeff = Double.valueOf(options.get("LastRunRecommended", "0"));
							if(coeff > 0) {
								amounts.setCoefficient(coeff);
								amounts.calculate();
							}
						}
					}
					// The next-visit recalculation runs on every rebuild while that option is
					// used.
					if(amounts.isDaysToNextVisitUsed()) {
						_items.add(_propertiesCreator.recomNextDate(amounts));
						amounts.calculate();
					}
				}
			}
		}

		//attr list
		_items.addAll(_propertiesCreator.attributesList());

		// When script support is on and this is not the session's first document with a calculated
		// node, the type row is locked. The number row is also locked unless the manager allows
		// editing it. If calculated nodes are off, _attrCalculatedNodeNum keeps whatever it held
		// before.
		if(_useCalculatedNode) {
			_attrCalculatedNodeNum = _propertiesCreator.getCalculatedNodeNum();
			PropertyItem typeCalculatedNode = _propertiesCreator.getCalculatedNodeType();
			if(_editingManager.isScriptSupported() && !_editingManager.isFirstDocWithCalculatedNode()) {
				if(typeCalculatedNode != null) {
					typeCalculatedNode.setEditable(false);
				}
				if(!_editingManager.isCalculatedNodeNumCanEdit() && _attrCalculatedNodeNum != null) {
					_attrCalculatedNodeNum.setEditable(false);
				}
			}
		}
    }

	private boolean isShowingSalesOutletAddress()
	{
		return Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SHOWPOINTADDRESS, false);
	}

	/**
	 * Reads "string_value", "selected_position", "date_value", "double_value" or "string_list"
	 * from the bundle, depending on the row. Fixed indices take priority over attribute ids with
	 * the same number. DATE breaks instead of returning, so it goes through attribute lookup and
	 * returns false unless an attribute with id 6 exists.
	 */
	public boolean setValue(int index, Bundle data)
    {
		switch (index) {

		case NUMBER:
			String number = data.getString("string_value");
			_document.setDocumentNumber(number);
			return true;

		case PRICE:
			// A position of -1 means nothing was chosen, and the current price list is kept.
			int priceListSelectedPosition = data.getInt("selected_position", -1);
			PriceListInfo selectedPriceList = null;
			if (priceListSelectedPosition >= 0) {
				selectedPriceList = ((ItemsDocument)_document).getPriceListManager().getAllPriceLists().get(priceListSelectedPosition);
			}

			if (selectedPriceList != null) {
				((ItemsDocument)_document).setPriceListId(selectedPriceList.id());
			}
			return true;

		case STOCK:
			int warehouseSelectedPosition = data.getInt("selected_position", -1);
			// For type 72 the chosen warehouse person becomes the document's client; other types
			// store the chosen store's id.
			if (_document.getType() == 72) {
				Person selectedWarehouse = _warehouses.get(warehouseSelectedPosition);
				((ItemsDocument)_document).setClient(selectedWarehouse);
			} else {
				StoreInfo selectedStore  = ((ItemsDocument)_document).getStores().get(warehouseSelectedPosition);
				((ItemsDocument)_document).setStoreId(selectedStore.id());
			}
			return true;

		case LEGAL_PERSON:
			int legalPersonSelectedPosition = data.getInt("selected_position", -1);
			Person legalPerson = null;
			// Unlike price list and payment, a negative position here clears the legal person by
			// setting null.
			if (legalPersonSelectedPosition >= 0) {
				legalPerson = _document.getListLegalPersons().get(legalPersonSelectedPosition);
			}

			_document.setJuridicalPerson(legalPerson);
			return true;

		case PAYMENT:
			int paymentTypeSelectedPosition = data.getInt("selected_position", -1);
			PaymentType selectedPaymentType = null;
			if (paymentTypeSelectedPosition >= 0) {
				selectedPaymentType = ((ItemsDocument)_document).getPaymentTypesManager().getPaymentTypes().get(paymentTypeSelectedPosition);
			}
			if (selectedPaymentType != null) {
				((ItemsDocument)_document).setPaymentTypeId(selectedPaymentType.id());
			}
			return true;

		case DATE:
			break;

		case SHIPMENT_DATE:
			Date now = new Date();
			Date shipped = null;
			long shippingMilliseconds = data.getLong("date_value", -1);
			// A non-positive millisecond value gives a null date. A past date is raised to now.
			// The end date moves to start plus _delta only if that is later than the current end.
			// With _delta 24 and start Mon 10:00, an end of Mon 18:00 becomes Tue 10:00, while an
			// end of Wed is kept.
			if (shippingMilliseconds > 0) {
				shipped = new Date(shippingMilliseconds);
			}
			if (shipped != null && shipped.before(now)) {
				shipped = now;
			}
			((ItemsDocument)_document).setShippingDate(shipped);

			Date suggestEndShippingDate = DateUtils.addHours(shipped, _delta);
			Date existEndShippingDate = ((ItemsDocument)_document).getShippingDateEnd();
			if (existEndShippingDate == null || suggestEndShippingDate.after(existEndShippingDate)) {
				((ItemsDocument)_document).setShippingDateEnd(suggestEndShippingDate);
			}

			return true;
		case SHIPMENT_DATE_END:
			Date currentDate = new Date();
			Date setEndShippingDate = null;
			long setEndShippingMilliseconds = data.getLong("date_value", -1);
			if (setEndShippingMilliseconds > 0) {
				setEndShippingDate = new Date(setEndShippingMilliseconds);
			}
			// The end is raised to at least now plus _delta. The start is then pulled back to end
			// minus _delta when it is later than that. With _delta 24 at Mon 09:00, picking Mon
			// 12:00 gives an end of Tue 09:00, and a start of Tue 08:00 becomes Mon 09:00.
			Date minimumEndShippingDate = DateUtils.addHours(currentDate,_delta);
			//check if setShippingDateEnd is bigger by or equals _delta
			if (setEndShippingDate != null && setEndShippingDate.before(minimumEndShippingDate)) {
				setEndShippingDate = minimumEndShippingDate;
			}

			((ItemsDocument)_document).setShippingDateEnd(setEndShippingDate);

			Date suggestShippingDate = DateUtils.addHours(setEndShippingDate, -_delta);
			Date existShippingDate = ((ItemsDocument)_document).getShippingDate();
			if (existShippingDate == null || existShippingDate.after(suggestShippingDate)) {
				((ItemsDocument)_document).setShippingDate(suggestShippingDate);
			}
			return true;
		case COMMENT:
			String comment = data.getString("string_value");
			// A missing comment is stored as an empty string.
			if (comment == null) comment = "";
			_document.setComment(comment);
			return true;

		case NUMBER_BILL:
			// Documents other than Payment only log a warning, but the edit still reports as
			// handled.
			if(_document instanceof Payment) {
				((Payment) _document).setBillNumber(data.getString("string_value"));
			} else {
				Logger.warn("DocumentPropertiesData", "Bill number can be used only for Payments");
			}
			return true;

		case SUMM:
			double dsumm = data.getDouble("double_value", 0);
			_document.setSumRoubles(dsumm);
			return true;

		// A negative position clears the own firm.
		case OWN_FIRM:
			int ownFirmSelectedPosition = data.getInt("selected_position", -1);
			Person ownFirm = null;
			if (ownFirmSelectedPosition >= 0) {
				ownFirm = _document.getListOwnFirms().get(ownFirmSelectedPosition);
			}

			_document.setOwnFirm(ownFirm);
			return true;

		case RECOM_COEFFICIENT:
			double coefficient = data.getDouble("double_value", 0);
			// This row exists only when buildItemList found non-null recommended amounts.
			RecommendedAmounts amounts = _editingManager.getSession().getCurrentRecommendedAmounts();
			amounts.setCoefficient(coefficient);
			amounts.calculate();
			return true;

		case RECOM_NEXT_VISIT_DATE:
			Date date = null;
			long milliseconds = data.getLong("date_value", -1);
			if (milliseconds > 0) {
				date = new Date(milliseconds);
			}

			amounts = _editingManager.getSession().getCurrentRecommendedAmounts();
			// The stored value is the number of days from today to the picked date.
			amounts.setDaysToNextVisit(DateUtils.daysBetween(DateUtils.nowDate(), date));
			amounts.calculate();
			return true;
		case SALE_ACTION_NAME:
			int ruleSelectedPosition = data.getInt("selected_position", -1);
			// The rule list comes from the bundle itself, and the selected position indexes into
			// it.
			ArrayList<SaleActionRule> list = (ArrayList<SaleActionRule>)data.getSerializable("string_list");
			SaleActionRule rule = list.get(ruleSelectedPosition);
			SaleAction saDoc = SaleAction.cast(_document);
			saDoc.setRule(rule);
			return true;

		case CONTRACT_DATE_START:
			Date dateStart = null;
			milliseconds = data.getLong("date_value", -1);
			if (milliseconds > 0) {
				dateStart = new Date(milliseconds);
			}

			Contract contractDoc = (Contract) _document;
			contractDoc.setContractDateStart(dateStart);

			return true;

		case CONTRACT_DATE_END:
			Date dateEnd = null;
			milliseconds = data.getLong("date_value", -1);
			if (milliseconds > 0) {
				dateEnd = new Date(milliseconds);
			}

			contractDoc = (Contract) _document;
			contractDoc.setContractDateEnd(dateEnd);

			return true;
		}

		//attr values
		Attribute attr = findAttribute(index);
		if(attr == null) {
			return false;
		}

		AttributeValue value = AttributeItemFactory.parseResult(attr, data);
		if(!setAttribute(attr, value)) {
			return false;
		}
		// Changing the node type recomputes the node number. A new node number is passed to the
		// script session when scripts are supported.
		if(_attrCalculatedNodeNum != null && attr.id() == Attributes.ID.ATTR_CALCULATED_NODE_TYPE) {
			setNodeNumber(value);
		}
		if(attr.id() == Attributes.ID.ATTR_CALCULATED_NODE_NUM && _editingManager.isScriptSupported()) {
			_editingManager.setCalculatedNodeNumForScript(value);
		}
		return true;
	}

	/**
	 * Linear search that returns the first attribute with that id, or null.
	 */
	private Attribute findAttribute(int id) {
		Attribute attribute = null;
		for(Attribute attr: _document.getDocumentAttributesManager().getAttributes()) {
			if(attr.id() == id) {
				attribute = attr;
				break;
			}
		}
		return attribute;
	}

	/**
	 * Returns false only when the key already exists and holds a value equal to the non-null new
	 * value; setValue then skips its node updates. Otherwise the old value is removed and the new
	 * one set, and a null value just clears the key.
	 */
	private boolean setAttribute(Attribute attribute, AttributeValue value) {
		DocumentAttributes attrs = _document.getDocumentAttributesManager().attributes(_document, attribute);
		AttributeKey key = attrs.findAttributeKey(attribute.id());
		if(key == null) {
			key = new AttributeKey(attribute.id());
		} else {
			if(value != null && value.equals(attrs.getValue(key))) {
				return false;
			}
		}
		attrs.remove(key);
		if(value != null) {
			attrs.setValue(key, value);
		}
		return true;
	}

	public List<PropertyItem> getList() {
		return _items;
	}

	public boolean isReadOnly()
	{
		return _editingManager.isCurrentSessionReadOnly();
	}

	/**
	 * True when no position is selected or the document has no items. It returns false at the
	 * first item missing from the chosen price list, and an empty item list gives true.
	 */
	public boolean isAllItemsInPriceList(Bundle data) {
		int position = data.getInt("selected_position", -1);
		if (position < 0 || !(_document instanceof ItemsDocument)) {
			return true;
		}

		ItemsDocument doc = (ItemsDocument)_document;
		PriceManager priceListManager = doc.getPriceListManager();
		PriceListInfo priceList = priceListManager.getAllPriceLists().get(position);

		for (DocumentItem item : doc.getItems()) {
			boolean contain = priceListManager.isItemInPriceList(item.getItemId(), priceList);
			if (!contain) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Resets the showcase list, then rebuilds it only for an editable, licensed recognition
	 * document that has attribute 16000014, has no ATTR_SHOWCASE value and has more than one
	 * showcase value. Exactly one uncompleted showcase leaves it null. With 3 showcases and 1
	 * completed, notCompleted is 2 and the list is built with the pending flag true; with all 3
	 * completed the flag is false.
	 */
	public void checkRecognition() {
		_recognitionShowcases = null;
		if(isReadOnly() || _document == null || !_document.type().isRecognition() ||
        		!RecognitionHelper.hasRecognitionLicense()) {
			return;
		}

		Attribute attribute = findAttribute(16000014);
		if(attribute == null) {
			return;
		}
		AttributeValue doneValue = _document.getAttributes().getFirstValue(Attributes.ID.ATTR_SHOWCASE);
		if(doneValue != null) {
			return;
		}
		List<AttributeValue> showcaseValues = RecognitionHelper.getShowcaseValues(_document, attribute);
		if(showcaseValues.size() <= 1) {
			return;
		}
		ArrayList<AttributeValue> completedShowcases = new ArrayList<AttributeValue>();
		ArrayList<Integer> completedIds = RecognitionHelper.getCompletedShowcaseIds(_document);
		int notCompleted = 0;
		for(AttributeValue value: showcaseValues) {
			if(completedIds.contains(value.id())) {
				completedShowcases.add(value);
			} else {
				notCompleted++;
			}
		}
		if(notCompleted == 1) {
			return;
		}
		_recognitionShowcases = new RecognitionShowcaseList(new ArrayList<AttributeValue>(showcaseValues),
				completedShowcases, notCompleted > 0, attribute.isRequired());
	}

	public RecognitionShowcaseList getRecognitionShowcaseList() {
    	return _recognitionShowcases;
	}

	/**
	 * For row 16000014 on a licensed recognition document, it marks the document changed and tells
	 * the caller to open attachments.
	 */
	public boolean isGotoAttachments(int item) {
		if(item == 16000014 &&
				_document.type().isRecognition() &&
				RecognitionHelper.hasRecognitionLicense()) {
			((Recognition)_document).setChanged(true);
			return true;
		}
		return false;
	}

	/**
	 * Acts only for document types linked to a perfect-store image node. When the node number is
	 * missing or the session has no cached maximum, the type is taken from the document, else from
	 * the session, else derived from the linked value. A number is assigned only if missing, and
	 * script node info is reloaded when no maximum is cached.
	 */
	private void initPSDoc() {
		AttributeValue perfectStoreNodeTypeDoc = _document.type().attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID);
		if(perfectStoreNodeTypeDoc == null) {
			return;
		}

		AttributeValue nodeNum = _document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
		if(nodeNum == null || _editingManager.getMaxCalculatedNode() == null) {
			AttributeValue type = _document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE);
			if(type == null) {
				type = _editingManager.getCalcTypePS();
			}
			if(type == null) {
				type = PerfectStoreUtils.getDocumentNodeType(_document, perfectStoreNodeTypeDoc.getInteger());
			}
			if(nodeNum == null && type != null) {
				setNodeNumber(type);
			}
			if(_editingManager.getMaxCalculatedNode() == null) {
				_editingManager.reloadCalculatedNodeInfoForScript(type);
			}
		}
	}

	/**
	 * Reuses the session's cached maximum as the number when present. Otherwise it queries the
	 * largest stored number for this client, picking one of three queries, and adds 1: a stored 4
	 * gives 5. The script query result is clamped at 0 first, so -1 gives 1. A null type clears
	 * both the type and number attributes.
	 */
	private void setNodeNumber(AttributeValue type) {
		AttributeValue currentNodeMax = null;
		if(type != null) {
			currentNodeMax = _editingManager.getMaxCalculatedNode();
			if(currentNodeMax == null) {
				int max;
				int clientId = _document.getClient().id();
				if(_document.type().attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID) == null) {
					max = PersistentFacade.getInstance().get(Integer.class,
							DbOperations.getCalculatedNodeMaxNum(clientId, _document.type().id(), type.id()));
				} else if(_editingManager.isScriptSupported()) {
					Script script = _editingManager.getScript();
					max = PersistentFacade.getInstance().get(Integer.class,
							DbOperations.getCalculatedNodeMaxNumPSScript(clientId,
									script.id()));
					max = Math.max(0, max);
				} else {
					max = PersistentFacade.getInstance().get(Integer.class,
							DbOperations.getCalculatedNodeMaxNumPS(clientId, _document.type().id()));
				}
				max++;
				currentNodeMax = new AttributeValue(max);
				// The new maximum is cached in the session only when scripts are supported, so
				// other cases query again next time.
				if(_editingManager.isScriptSupported()) {
					_editingManager.setCalculatedNodeInfoForScript(type, currentNodeMax);
				}
			}
		}
		setAttribute(Attribute.create(Attributes.ID.ATTR_CALCULATED_NODE_TYPE), type);
		setAttribute(Attribute.create(Attributes.ID.ATTR_CALCULATED_NODE_NUM), currentNodeMax);
	}
}
