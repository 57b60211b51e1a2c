/*
 * Builds the PropertyItem rows for a document screen, one public method per field, each reading
 * current values from the held Document and wrapping them in a text, date, number, choice or
 * details item. Most methods check the constructor's read-only flag: when it is set, choice fields
 * become plain non-editable string items; otherwise they become a SingleChoicePropertyItem whose
 * selected index also decides validity, with -1 meaning invalid. Several methods cast the document
 * to ItemsDocument, Contract or Payment, so they must only be called for documents of that kind.
 * attributesList records the two calculated-node items it creates, so the matching getters return
 * null until it has run, and its default lookup may write values back into the document's
 * attributes.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentStaticItems;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.DatePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.DetailsPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.DoublePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.states.Session;

/**
 * 	List of document properties creator.
 */
public class DocumentPropertiesCreator implements DocumentStaticItems
{
	private Context _context;
	private Document _document;
	private boolean _isReadOnly;
	/**
	 * Filled by attributesList when it builds the item for the calculated-node-number attribute;
	 * it stays null if the document has no such attribute.
	 */
	private PropertyItem _calculatedNodeNum;
	private PropertyItem _calculatedNodeType;

	/**
	 * The read-only flag is fixed for the creator's lifetime and is checked by most item methods
	 * when they decide between view-only and editable items.
	 */
	public DocumentPropertiesCreator(Context context, Document document, boolean isReadOnly)
	{
		_context = context;
		_document = document;
		_isReadOnly = isReadOnly;
	}
	
	private String getString(int resId)
	{
		return _context.getResources().getString(resId);
	}
	
	/**
	 * Null and zero-length strings both count as empty; a string of only spaces counts as filled.
	 */
	private final boolean isNotEmpty(String value)
	{
		return value != null && value.length() > 0;
	}

	/**
	 * A null document number becomes an empty string, which also marks the item invalid. Editing
	 * needs both a writable creator and the caller's canEdit flag.
	 */
	public PropertyItem documentNumber(boolean canEdit)
	{	
		String value = _document.getDocumentNumber() != null ? _document.getDocumentNumber().toString() : "";
		PropertyItem item = new TextPropertyItem(
				0,
				getString(R.string.number),
				value);
		item.setEditable(!_isReadOnly && canEdit);
		item.setValid(isNotEmpty(value));
		
		return item;
	}
	
	/**
	 * Selection uses List.indexOf, so it depends on Person.equals; a current firm that is missing
	 * from the list gives index -1 and an invalid item. Editability comes from the document,
	 * because the read-only case has already returned.
	 */
	public PropertyItem ownFirm()
	{
		if (_isReadOnly)
		{
			Person ownFirm = _document.getOwnFirm();
			return getViewOnlyPropertyItem(12,
										   getString(R.string.own_firm),
										   ownFirm == null ? "" : ownFirm.name());
		}

		ArrayList<Person> ownFirms = _document.getListOwnFirms();

		int index = ownFirms.indexOf(_document.getOwnFirm());
		
		PropertyItem item = new SingleChoicePropertyItem(12, getString(R.string.own_firm), ownFirms, index);
		item.setEditable(_document.canChangeOwnFirm());
		item.setValid(index >= 0);
		
		return item;
	}

	/**
	 * A null collection of price lists is treated as index -1, so the item is shown as invalid
	 * instead of indexOf being called on null.
	 */
	public PropertyItem priceList()
	{
		ItemsDocument document = (ItemsDocument) _document;
		PriceListInfo currentPriceList = document.getPriceListManager().getCurrentPriceList();

		if (_isReadOnly)
		{
			return getViewOnlyPropertyItem(1,
										   getString(R.string.price_lists),
										   currentPriceList == null ? "" : currentPriceList.name());
		}

		ArrayList<PriceListInfo> priceLists = document.getPriceListManager().getAllPriceLists();
		int index = priceLists == null ? -1 : priceLists.indexOf(currentPriceList);
		
		PropertyItem item = new SingleChoicePropertyItem(1, getString(R.string.price_lists), priceLists, index);
		item.setEditable(!_isReadOnly);
		item.setValid(index >= 0);
		
		return item;
	}

	/**
	 * The read-only path loads the payment type by id through PersistentFacade, while the editable
	 * path asks the document's payment types manager for the index of that id.
	 */
	public PropertyItem payment()
	{
		ItemsDocument document = (ItemsDocument) _document;
		int paymentTypeId = document.getPaymentTypeId();

		if (_isReadOnly)
		{
			PaymentType paymentType = PersistentFacade.getInstance().get(PaymentType.class, paymentTypeId);
			return getViewOnlyPropertyItem(5,
										   getString(R.string.payment_type),
										   paymentType == null ? "" : paymentType.name());
		}

		ArrayList<PaymentType> paymentTypes = document.getPaymentTypesManager().getPaymentTypes();
		int index = document.getPaymentTypesManager().getIndexById(paymentTypeId);
		
		PropertyItem item = new SingleChoicePropertyItem(5, getString(R.string.payment_type), paymentTypes, index);
		item.setEditable(!_isReadOnly);
		item.setValid(index >= 0);
		
		return item;
	}

	/**
	 * For document type 72 the choices are warehouses loaded from the database and the selected id
	 * is the client's id. For other types the choices are the document's stores, selected by store
	 * id.
	 */
	public PropertyItem stock()
	{
		Document document = _document;
		ItemsDocument itemsDocument = (ItemsDocument)_document;
		ArrayList<? extends IValue> list;
		int id;

		if (document.getType() == 72)
		{
			list = PersistentFacade.getInstance().getCollection(Person.class, DbOperations.getWarehouses());
			Person client = itemsDocument.getClient();
			// Without a client no warehouse id is known, so no list entry is selected.
			id = client == null ? -1 : client.id();
			if (_isReadOnly)
				return getViewOnlyPropertyItem(
									2,
									getString(R.string.stock),
									client == null ? "" : client.name());
		}
		else
		{
			list = itemsDocument.getStores();
			id = itemsDocument.getStoreId();
			if (_isReadOnly)
			{
				// The store id is resolved as a client. An entry whose id is -1 shows the
				// docnum_and_summ string instead of its own name.
				Person client = Persons.getClient(id);
				String name = client == null ? "" : client.id() == -1 ? getString(R.string.docnum_and_summ) : client.name();
				return getViewOnlyPropertyItem(
						2,
						getString(R.string.stock),
						name);
			}
		}
		
		// Matching is by id through CollectionUtil rather than by object equality, so an id that
		// is absent from the list gives an invalid item.
		int index = CollectionUtil.indexOf(list, id);
		PropertyItem item = new SingleChoicePropertyItem(2, getString(R.string.stock), list, index);
		item.setEditable(!_isReadOnly);
		item.setValid(index >= 0);
		
		return item;
	}

	/**
	 * Requires the document to have a client. Builds a details row with the client icon and the
	 * intent from createClientIntent, and the row itself is never editable.
	 */
	public PropertyItem client()
	{
		Intent intent = createClientIntent(_document.getClient());
		PropertyItem item = new DetailsPropertyItem(3,
										   getString(R.string.client),
										   _document.getClient().name(),
										   R.drawable.ic_client,
										   intent,
										   100);
		item.setEditable(false);
		
		return item;
	}

	/**
	 * Shows the client's address as a fixed string, so it also needs a client.
	 */
	public PropertyItem salesOutletAddress()
	{
		PropertyItem item = new StringPropertyItem(18,
												   getString(R.string.outlet_address),
												   _document.getClient().getAddress());
		item.setEditable(false);
		return item;
	}

	/**
	 * Editing is allowed unless the document is a Payment or an invoice by sample orders; the
	 * writable case is already certain at this point.
	 */
	public PropertyItem legalPerson()
	{
		Person juridicalPerson = _document.getJuridicalPerson();

		if (_isReadOnly)
		{
			return getViewOnlyPropertyItem(4,
										   getString(R.string.legal_name),
										   juridicalPerson == null ? "" : juridicalPerson.name());
		}

		ArrayList<Person> list = _document.getListLegalPersons();

		int index = list.indexOf(juridicalPerson);
		
		PropertyItem item = new SingleChoicePropertyItem(4, getString(R.string.legal_name), list, index);
		item.setEditable(!(_document instanceof Payment) && !Documents.isInvoiceBySampleOrders(_document));
		item.setValid(index >= 0);
		
		return item;
	}

	/**
	 * The acceptance date is always shown without editing.
	 */
	public PropertyItem date()
	{
		PropertyItem item = new DatePropertyItem(6,
								getString(R.string.date),
								_document.acceptDate());
		item.setEditable(false);
		
		return item;
	}
	
	/**
	 * A missing shipping date marks the item invalid. The earliest selectable moment is the
	 * current time when the item is built, and weekdays are restricted only when the client has at
	 * least one allowed day.
	 */
	public PropertyItem shipmentDate()
	{
		DatePropertyItem item = new DatePropertyItem(
				7,
				getString(R.string.shipment_date),
				((ItemsDocument)_document).getShippingDate());
		item.setEditable(!_isReadOnly);
		item.setValid(((ItemsDocument)_document).getShippingDate() != null);
		item.setWithTime(true);
		item.setMinDate(new Date());
		ArrayList<Integer> allowedDaysOfWeek = getAllowedDaysOfWeek();
		// getAllowedDaysOfWeek returns null without a client, and that case is treated the same as
		// an empty list: no restriction is set.
		if (allowedDaysOfWeek != null && !allowedDaysOfWeek.isEmpty())
		{
			item.setAllowedDaysOfWeek(allowedDaysOfWeek);
		}
		return item;
	}

	/**
	 * Same minimum date and validity rule as shipmentDate, but there is no weekday restriction on
	 * the end date.
	 */
	public PropertyItem shipmentDateEnd()
	{
		DatePropertyItem item = new DatePropertyItem(
				8,
				getString(R.string.shipment_date_end),
				((ItemsDocument)_document).getShippingDateEnd());
		item.setEditable(!_isReadOnly);
		item.setValid(((ItemsDocument)_document).getShippingDateEnd() != null);
		item.setWithTime(true);
		item.setMinDate(new Date());
		return item;
	}

	/**
	 * Only valid for Contract documents because of the cast.
	 */
	public PropertyItem dateStart()
	{
		PropertyItem item = new DatePropertyItem(16,
				getString(R.string.contract_date_start),
				((Contract)_document).getContractDateStart());
		item.setEditable(!_isReadOnly);
		
		return item;
	}

	public PropertyItem dateEnd()
	{
		PropertyItem item = new DatePropertyItem(17,
				getString(R.string.contract_date_end),
				((Contract)_document).getContractDateEnd());
		item.setEditable(!_isReadOnly);
		
		return item;
	}

	/**
	 * Valid only when the rouble sum is strictly positive; zero or a negative sum marks the item
	 * invalid.
	 */
	public PropertyItem summa()
	{
		PropertyItem item = new DoublePropertyItem(11,
									 	  getString(R.string.summ),
									 	  _document.getSumRoubles());
		item.setEditable(!_isReadOnly);
		item.setValid(_document.getSumRoubles() > 0);
		
		return item;
	}

	public PropertyItem comment()
	{
		PropertyItem item = new TextPropertyItem(9, getString(R.string.comment), _document.getComment());
		item.setEditable(!_isReadOnly);
		
		return item;
	}
	
	public PropertyItem numberBill()
	{
		PropertyItem item = new StringPropertyItem(10,
										  getString(R.string.number_bill),
										  ((Payment)_document).getBillNumber());
		item.setEditable(!_isReadOnly);
		
		return item; 
	}
	
	/**
	 * Editable only when the creator is writable and the recommended amounts allow the coefficient
	 * to be changed.
	 */
	public PropertyItem recomCoefficient(RecommendedAmounts amounts)
	{
		PropertyItem item = new DoublePropertyItem(
				13,
				getString(R.string.recom_coef),
				amounts.getCoefficient());
		
		item.setEditable(!_isReadOnly && amounts.isCoefficientEditable());
		return item;
	}
	
	/**
	 * Without a sale actions manager the document's rule name is shown as fixed text. Otherwise
	 * the choices are the active rules minus those already taken by other sale-action documents in
	 * the session. Example: active rules A, B and C, another document uses B, this one uses A; the
	 * choices become A and C, and the index is 0.
	 */
	public PropertyItem saleAction(Session session)
	{
		SaleActionsManager saleActionsManager = session.getSaleActionsManager();
		SaleAction saleAction = SaleAction.cast(_document);
		
		if (saleActionsManager == null)
		{
			PropertyItem item = new TextPropertyItem(
					15,
					getString(R.string.sale_action_name),
					saleAction.rule().name());
			
			item.setEditable(false);
			return item;
		}
		
		// Copied into a new list so that the removals below change only this item's choices.
		ArrayList saleActionRules =
				new ArrayList<>(saleActionsManager.getActiveSaleActions());
		
		SaleAction thisDocumentAction = SaleAction.cast(_document);
		
		for (Document doc : session)
		{
			SaleAction action = SaleAction.cast(doc);
			
			// Identity comparison skips this document so that its own rule stays selectable.
			if (action != null && action != thisDocumentAction)
			{
				saleActionRules.remove(action.rule());
			}
		}
						
		// If this document's rule is not among the active rules, the index is -1.
		int index = saleActionRules.indexOf(thisDocumentAction.rule());
		
		PropertyItem item = new SingleChoicePropertyItem(
				15,
				getString(R.string.sale_action_name),
				saleActionRules,
				index);
		
		item.setEditable(true);
		return item;
	}
	
	/**
	 * The date is computed as today plus the recommended number of days, so 7 gives the date one
	 * week after DateUtils.nowDate(). With no day count the date stays null and the item is
	 * invalid.
	 */
	public PropertyItem recomNextDate(RecommendedAmounts amounts)
	{
		Date date = null;
		Integer days = amounts.getDaysToNextVisit();
		if (days != null)
		{
			date = DateUtils.addDays(DateUtils.nowDate(), days);
		}
		
		DatePropertyItem item = new DatePropertyItem(
				14,
				getString(R.string.recom_next_visit),
				date);
		
		item.setEditable(!_isReadOnly && amounts.isDaysToNextVisitEditable());
		item.setMinDate(new Date());
		item.setValid(date != null);
		return item;
	}
	
	/**
	 * Packs the dictionary id 2, the client id and a read-only flag into a bundle. setPackage
	 * limits the implicit action to components of this application's own package.
	 */
	private Intent createClientIntent(Person client)
	{
        Bundle bundle = new Bundle();
        
        bundle.putInt("key_dictid", 2);
        bundle.putInt("key_id", client.id());
        bundle.putBoolean("key_readonly", true);

        Intent intent = new Intent("cdc.intent.action.CLIENT_VIEW");
        intent.setPackage(_context.getPackageName());

        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", client.name());
        
        return intent;
	}

	/**
	 * For each attribute template, the first entry in the document's attributes whose key has the
	 * template's id supplies the key and value. When no entry matches, a new key is made and
	 * getDefault may store and return a default value.
	 */
	public ArrayList<? extends PropertyItem> attributesList()
	{
		ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
		
		DocumentAttributesManager documentAttrsManager = _document.getDocumentAttributesManager();
		AttributeItemFactory itemFactory = new AttributeItemFactory(_context);
		
		for (DocumentAttribute template : documentAttrsManager.getAttributes())
		{
			DocumentAttributes attrs = documentAttrsManager.attributes(_document, template);
			Map.Entry<AttributeKey, AttributeValue> attrKeyPair = null;
			for (Map.Entry<AttributeKey, AttributeValue> pair : attrs)
			{
				if (pair.getKey().getAttrId() == template.id())
				{
					attrKeyPair = pair;
					break;
				}
			}

			AttributeKey key = attrKeyPair != null ? attrKeyPair.getKey() : new AttributeKey(template.id());
			AttributeValue value = attrKeyPair != null ? attrKeyPair.getValue() : getDefault(template, key);

			PropertyItem item = itemFactory.create(template, value);
			// Read-only mode overrides the template's own editable setting.
			item.setEditable(_isReadOnly ? false : template.isEditable());
			// The item is invalid only when the attribute is required and has no value.
			item.setValid(!template.isRequired() || (template.isRequired() && value != null));
			// If several templates share a calculated-node id, the last item built is the one
			// kept.
			if (key.getAttrId() == Attributes.ID.ATTR_CALCULATED_NODE_NUM)
			{
				_calculatedNodeNum = item;
			}
			if (key.getAttrId() == Attributes.ID.ATTR_CALCULATED_NODE_TYPE)
			{
				_calculatedNodeType = item;
			}
			items.add(item);
		}
		
		return items;
	}

	/**
	 * Creates the non-editable property items for payment receipt attributes.
	 */
	public List<PropertyItem> paymentProperties() {
		DocumentAttributes attributes = _document.getAttributes();
		// The capacity matches the four items added: the receipt date plus three attribute items.
		List<PropertyItem> propertyItems = new ArrayList<PropertyItem>(4);
		// Payment receipt datetime.
		Attribute receiptDateAttr = DocumentAttribute.create(Attributes.ID.ATTR_FISCAL_PRINTING_DATE);
		AttributeValue receiptDateVal = attributes.getFirstValue(Attributes.ID.ATTR_FISCAL_PRINTING_DATE);
		// A missing or empty value gives a null date instead of reading a date from it.
		DatePropertyItem receiptDateItem = new DatePropertyItem(receiptDateAttr.id(),
				receiptDateAttr.getShortName(), receiptDateVal == null || receiptDateVal.isEmpty() ? null : receiptDateVal.getDate());
		receiptDateItem.setWithTime(true);
		// The sort position comes from the attribute definition, so this hand-built date item
		// orders like the factory-built ones.
		receiptDateItem.setSort(receiptDateAttr.sortIndex());
		receiptDateItem.setEditable(false);
		propertyItems.add(receiptDateItem);
		// Payment receipt attributes.
		AttributeItemFactory attributeItemFactory = new AttributeItemFactory(_context);
		// Attributes 4090, 4091 and 4092 are added in that order, each as a read-only factory
		// item.
		propertyItems.add(createPaymentItem(attributes, attributeItemFactory, 4090));
		propertyItems.add(createPaymentItem(attributes, attributeItemFactory, 4091));
		propertyItems.add(createPaymentItem(attributes, attributeItemFactory, 4092));
		
		return propertyItems;
	}

	/**
	 * Utility method to create non-editable items for payment receipt attributes.
	 *
	 * @param attributes Document attributes.
	 * @param attributeItemFactory Item factory.
	 * @param receiptDateAttrId Attribute identifier.
	 * @return Created item for payment attribute.
	 * @see #paymentProperties()
	 */
	@NonNull
	private static PropertyItem createPaymentItem(@NonNull DocumentAttributes attributes,
												  @NonNull AttributeItemFactory attributeItemFactory,
												  int receiptDateAttrId) {
		// The item pairs a freshly created definition for the id with the document's first value
		// for that id.
		PropertyItem docAttrNumberItem = attributeItemFactory.create(DocumentAttribute.create(receiptDateAttrId),
				attributes.getFirstValue(receiptDateAttrId));
		docAttrNumberItem.setEditable(false);
		return docAttrNumberItem;
	}

	
	/**
	 * A function to catch the property item for 
	 * displaying the number of calculated 
	 * nodes in the document.
	 */
	public PropertyItem getCalculatedNodeNum()
	{
		// Returns the same instance that was placed in the attributes list, so changes to it show
		// in that row.
		return _calculatedNodeNum;
	}
	
	
	/**
	 * A function to catch the property item for 
	 * displaying the type of calculated 
	 * nodes in the document.
	 */
	public PropertyItem getCalculatedNodeType()
	{
		return _calculatedNodeType;
	}
	
	/**
	 * Only enumerable attributes get a default. The value whose id equals the attribute's default
	 * id is written into the document's attributes under the key, so building the list can change
	 * the document. Non-enumerable attributes, and those with no matching value, give null.
	 */
	private AttributeValue getDefault(Attribute attr, AttributeKey key)
	{
		if (attr.isEnumerable())
		{
			int defaultId = Attributes.defautEnumerableValueId(attr.id());
			for (AttributeValue value : attr.values())
			{
				if (value.id() == defaultId)
				{
					_document.getAttributes().setValue(key, value);
					return value;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Shared by the read-only branches: a plain string item with editing turned off and no
	 * validity set.
	 */
	private PropertyItem getViewOnlyPropertyItem(int id, String name, String value)
	{
		PropertyItem item = new StringPropertyItem(
				id,
				name,
				value);
		
		item.setEditable(false);
		
		return item;
	}
	
	/**
	 * Loads the client's stored day value ids and converts each one in place to a Calendar
	 * constant, then drops the ids that have no mapping. Example: a stored Monday id and an
	 * unknown id 999 give a list holding only Calendar.MONDAY.
	 */
	private ArrayList<Integer> getAllowedDaysOfWeek()
	{
		Person client = _document.getClient();
		if (client != null)
		{
			ArrayList<Integer> allowedDaysOfWeek = PersistentFacade.getInstance()
					.getCollection(Integer.class, DbOperations.getAllowedDaysOfWeek(client.id()));
			Map<Integer, Integer> daysOfWeekMap = getDaysOfWeekMap();
			for (int i = 0; i < allowedDaysOfWeek.size(); i++)
			{
				// An unmapped id becomes null here and is removed by the loop below.
				allowedDaysOfWeek.set(i, daysOfWeekMap.get(allowedDaysOfWeek.get(i)));
			}

			Iterator<Integer> iterator = allowedDaysOfWeek.iterator();
			while (iterator.hasNext())
			{
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				if (iterator.next() == null)
				{
					iterator.remove();
				}
			}

			return allowedDaysOfWeek;
		}
		
		return null;
	}
	
	// Maps stored day-of-week value ids to Calendar day constants.
	private Map<Integer, Integer> getDaysOfWeekMap()
	{
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_MONDAY, Calendar.MONDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_TUESDAY, Calendar.TUESDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_WEDNESDAY, Calendar.WEDNESDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_THURSDAY, Calendar.THURSDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_FRIDAY, Calendar.FRIDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_SATURDAY, Calendar.SATURDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_SUNDAY, Calendar.SUNDAY);
		
		return map;
	}
}
