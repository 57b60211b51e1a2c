/*
 * Works out which attributes a document shows and fills some of their values. It loads the
 * document type's attributes from the database, adding payment-type attributes for editable
 * invoices that require payment, and takes candidate values from the related persons. When
 * accessibility rules exist, it builds a second, rule-filtered list sorted by id, which
 * getAttributes prefers. As a document listener it reloads everything when a person, firm or
 * payment changes. On an attribute change it only re-applies the rules and restores cached user
 * input. _modifiedFlag records any change to the lists or to document values.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.DocumentAttributeAccessibilityRule;

public class DocumentAttributesManager 
	implements
		ItemsDocument.PropertyChangeListener,
		IChangeable {

	private boolean _modifiedFlag = false;	

	private final List<DocumentAttributeAccessibilityRule> _conditions;

	private List<DocumentAttribute> _lowPriorityAttributes;
	private List<DocumentAttribute> _attributes;
	private List<DocumentAttribute> _paymentAttributes;
	private HashSet<Integer> _conditionAttributes;

	private HashMap<AttributeKey, AttributeValue> _userInputCache;

	/**
	 * Rules are loaded once. Values are assigned with valueExists false, so values the document
	 * already holds are not overwritten at creation.
	 */
	public DocumentAttributesManager(Document document) {
		_conditions = PersistentFacade.getInstance().getCollection(DocumentAttributeAccessibilityRule.class,
			DbOperations.getDocumentAttributeAccessibilityConditions());

		obtainAttributes(document);
		assignAttributeValuesFromPerson(document, false);
	}

	/**
	 * The rule-filtered list is null when no rules exist or none produced an attribute, and the
	 * type's list is used instead.
	 */
	public List<DocumentAttribute> getAttributes() {
		return _attributes != null ? _attributes : _lowPriorityAttributes;
	}
	
	/**
	 * Keeps only the attributes that also belong to the type's list, dropping those added solely
	 * by rules, and forgets the enumerable id set.
	 */
	public void resetAttributes() {
		_conditionAttributes = null;
		if (_attributes != null)
		for (Iterator<DocumentAttribute> iterator = _attributes.iterator(); iterator.hasNext();) {
			DocumentAttribute attribute = iterator.next();
			if (!_lowPriorityAttributes.contains(attribute)) {
				iterator.remove();
			}					
		}
		_modifiedFlag = true;
	}

	/**
	 * Created lazily, so callers get a non-null set even before any rule evaluation.
	 */
	public HashSet<Integer> getConditionAttributes() {
		if (_conditionAttributes == null) {
			_conditionAttributes = new HashSet<Integer>();
		}
		return _conditionAttributes;
	}

	@Override
	public void onChangeAttribute(Document document, AttributeKey attributeKey, AttributeValue value) {
		handleAttributeChange(document);
	}

	/**
	 * A change of own firm matters only for merchandising or internal document types.
	 */
	@Override
	public void onChangeOwnFirm(Document document, Person value) {
		if (document.type().isMerchandising() || document.type().isInternalType()) {
			handlePropertyChange(document);
		}
	}

	@Override
	public void onChangeJuridicalPerson(Document document, Person value) {
		handlePropertyChange(document);
	}

	@Override
	public void onChangePayment(ItemsDocument document, int paymentType) {
		handlePropertyChange(document);
	}

	public void onChangePerson(Document document) {
		handlePropertyChange(document);
	}

	/**
	 * True only for payment-type attributes that were not already among the document type's own
	 * attributes, because those duplicates are pruned from the payment list during loading.
	 */
	public boolean isAssociated(Attribute attribute) {
		return _paymentAttributes == null ? false : _paymentAttributes.contains(attribute);
	}

	/**
	 * Payment attributes of an invoice live in a separate collection; every other attribute, or
	 * any non-invoice document, uses the document's own attributes.
	 */
	public DocumentAttributes attributes(Document document, Attribute attribute) {
		if (isAssociated(attribute)) {
			Invoice invoice = Invoice.cast(document);
			if (invoice != null) {
				return invoice.getPaymentAttributes();
			}
		}
		return document.getAttributes();
	}

	@Override
	public boolean isChanged() {
		return _modifiedFlag;
	}

	@Override
	public void setUnchanged() {
		_modifiedFlag = false;
	}

	@Override
	public void onChangeState(Document document, int oldState, int newState) {
	}

	@Override
	public void onChangeComment(Document document, String comment) {
	}

	@Override
	public void onChangeShippingDate(ItemsDocument document, Date value) {
	}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument document, Date value) {
	}

	@Override
	public void onChangeStore(ItemsDocument document, int value) {
	}

	@Override
	public void onChangePriceList(ItemsDocument document, int value) {
	}

	private boolean useDependencies() {			
		return !_conditions.isEmpty();
	}

	/**
	 * Passes true so that values from the newly chosen person or payment replace existing ones.
	 */
	private void handlePropertyChange(Document document) {
		obtainAttributes(document);
		assignAttributeValuesFromPerson(document, true);
	}

	private void obtainAttributes(Document document) {
		obtainLowPriorityAttributes(document);
		if (useDependencies()) {
			obtainDependentAttributes(document);
		}
	}

	/**
	 * Without rules, an attribute change cannot alter the visible list, so nothing is done.
	 */
	private void handleAttributeChange(Document document) {
		if (useDependencies()) {
			obtainDependentAttributes(document);
			assignAttributeValuesFromCache(document);
			_modifiedFlag = true;
		}
	}

	/**
	 * Rebuilds the rule-filtered list from scratch; only a change in its size marks the manager
	 * modified.
	 */
	private void obtainDependentAttributes(final Document document) {
		int oldSize = getAttributes().size();		
		_attributes = null;

		HashSet<Integer> removedIds = new HashSet<Integer>();

		// The first passing rule that mentions an id decides it. Max 1.0 adds the attribute, and
		// any other max hides it. Because the id is claimed either way, later rules and the type's
		// list cannot bring it back: a passing rule with object id 5 and max 0 hides attribute 5.
		for (DocumentAttributeAccessibilityRule condition : _conditions) {
			if (condition.check(document)) {
				for (ConditionObject object : condition.objects()) {
					int id = object.id();
					if (!removedIds.contains(id)) {
						removedIds.add(id); 						
						if (object.max() == 1.0) {
							DocumentAttribute attribute = Documents.getDocumentAttribute(document, id);

							add(attribute);
						}
					}
				}
			}
		}

		// Enumerable ids are recorded whether or not a rule claimed them, and the set is only ever
		// added to here.
		for (DocumentAttribute attribute : _lowPriorityAttributes) {
			if (!removedIds.contains(attribute.id())) {
				add(attribute);
			}
			if (attribute.isEnumerable()) {
				if (_conditionAttributes == null) {
					_conditionAttributes = new HashSet<Integer>();
				}
				_conditionAttributes.add(attribute.id());
			}
		}

		if (_attributes != null) {
			java.util.Collections.sort(_attributes,
				new Comparator<DocumentAttribute>() {
				public int compare(DocumentAttribute attr1, DocumentAttribute attr2) {
					return attr1.id() - attr2.id();
				}
			});
		}

		if (oldSize != getAttributes().size()) {
			_modifiedFlag = true;
		}
	}

	/**
	 * Skips null, as when Documents.getDocumentAttribute finds nothing for a rule's id.
	 */
	private void add(DocumentAttribute attribute) {
		if (attribute != null) {
			if (_attributes == null) {
				_attributes = new ArrayList<DocumentAttribute>();
			}
			_attributes.add(attribute);
		}
	}

	/**
	 * Every current value is cached by key. Values whose attribute is no longer listed are
	 * removed, and cached values for listed attributes missing from the document are written back.
	 * For example, a value for attribute 12 survives a rule hiding 12 and reappears when it is
	 * shown again.
	 */
	private void assignAttributeValuesFromCache(Document document) {
		if (_attributes != null) {
			if (_userInputCache == null) {
				_userInputCache = new HashMap<AttributeKey, AttributeValue>();
			}

			DocumentAttributes attributes = document.getAttributes();
			// Detached so that the removals and writes below are not delivered back here as
			// attribute changes.
			document.removeListener(this);

			Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator = attributes.iterator();
			// Keys are collected during the scan and removed afterwards instead of being removed
			// while iterating.
			ArrayList<AttributeKey> toBeRemoved = new ArrayList<AttributeKey>();

			while (iterator.hasNext()) {
				Map.Entry<AttributeKey, AttributeValue> entry = iterator.next();
				AttributeKey attributeKey = entry.getKey();

				_userInputCache.put(attributeKey, entry.getValue());				
				if (!CollectionUtil.isExists(_attributes, attributeKey.getAttrId())) {					
					_modifiedFlag = true;
					toBeRemoved.add(attributeKey);
				}
			}

			for (AttributeKey attributeKey : toBeRemoved) {
				attributes.remove(attributeKey);
			}

			for(Map.Entry<AttributeKey, AttributeValue> entry : _userInputCache.entrySet()) {
				int attrId = entry.getKey().getAttrId();
				if (CollectionUtil.isExists(_attributes, attrId)
					&& !attributes.contains(attrId)) {
					attributes.setValue(entry.getKey(), entry.getValue());
					_modifiedFlag = true;
				}
			}

			document.addListener(this);
		}
	}

	/**
	 * Handles only person and payment attributes. A null attribute value removes the key instead
	 * of storing null. With valueExists false, keys the collection already has are left as they
	 * are.
	 */
	private void assignAttributeValuesFromPerson(Document document, boolean valueExists) {
		Invoice invoice = Invoice.cast(document);

		for (DocumentAttribute attribute : _lowPriorityAttributes) {
			if (attribute.isPersonAttribute() || attribute.isPaymentAttribute())
			{
				DocumentAttributes attributes = document.getAttributes();
				if (_paymentAttributes != null && invoice != null && _paymentAttributes.contains(attribute)) {
					attributes = invoice.getPaymentAttributes();
				}
				if (canAssignValue(attributes, attribute)) {
					if (valueExists || !attributes.contains(attribute.id())) {
						_modifiedFlag = true;
						AttributeKey key = new AttributeKey(attribute.id());
						AttributeValue value = attribute.value();
						document.removeListener(this);
						if (value != null) {
							attributes.setValue(key, value);
						} else {
							attributes.remove(key);
						}
						document.addListener(this);
					}
				}
			}
		}
	}

	/**
	 * Only required attributes qualify. An enumerable one also must not be assigned manually, must
	 * have none of its values already in the collection, and must offer at most one value, so an
	 * enumerable with values A and B is never auto-filled.
	 */
	private boolean canAssignValue(DocumentAttributes documentAttributes, DocumentAttribute attribute) {
		if (attribute.isEnumerable()) {
			if (attribute.isAssignedManually()) {
				return false;
			}
			for(AttributeValue value : attribute.values()) {
				if (documentAttributes.containsValue(value)) {
					return false;
				}
			}
			if (attribute.values().size() > 1) {
				return false;
			}
		}

		return attribute.isRequired();
	}

	/**
	 * Always reloads fresh attribute objects for the type and refills their values. The person
	 * array sets priority: client owner, juridical person, client, then agent, and the first one
	 * carrying the attribute supplies its values.
	 */
	private void obtainLowPriorityAttributes(Document document) {

		List<DocumentAttribute> oldAttributes = _lowPriorityAttributes;
		_lowPriorityAttributes = PersistentFacade.getInstance().getCollection(DocumentAttribute.class,
			DbOperations.getDocumentTypeAttributes(document.getType()));

		ItemsDocument itemsDocument = null;
		if (document instanceof ItemsDocument) {
			itemsDocument = (ItemsDocument) document;
		}
		
		Person [] persons = new Person [] { 
				document.getClient().getOwner(), 						
				document.getJuridicalPerson(),
				document.getClient(),
				document.getAgent()
			};

		if (itemsDocument != null) {
			if (itemsDocument.isRequiresPayment() && !itemsDocument.isReadOnly()) {
				// 56: document type whose attributes describe the payment
				_paymentAttributes = PersistentFacade.getInstance().getCollection(DocumentAttribute.class,
					DbOperations.getDocumentTypeAttributes(56));
				if (_paymentAttributes != null && _lowPriorityAttributes != null) {
					// Payment attributes that duplicate a type attribute are pruned from the
					// payment list, and the rest are appended to the type's list.
					for (Iterator<DocumentAttribute> iterator = _paymentAttributes.iterator(); iterator.hasNext();) {
						DocumentAttribute docAttribute = iterator.next();
						boolean exists = false;
						for (DocumentAttribute attr : _lowPriorityAttributes) {
							if (attr.id() == docAttribute.id()) {
								exists = true;
								break;								
							}
						}

						if (exists) {
							iterator.remove();
						} else {
							_lowPriorityAttributes.add(docAttribute);						
						}
					}
				}
			} else {
				_paymentAttributes = null;
			}
		}

		// Relies on the lists' equals against the previous load to detect a changed attribute set.
		if (!_lowPriorityAttributes.equals(oldAttributes)) {
			_modifiedFlag = true;					
		}

		for (DocumentAttribute attribute : _lowPriorityAttributes) {		
			// Cleared first so values from a previously selected person or payment type do not
			// linger.
			attribute.setValues(null);			

			if (attribute.isPaymentAttribute() && itemsDocument != null) {
				obtainAttributeValues(attribute, itemsDocument.paymentType());
			}			

			if (attribute.isPersonAttribute()) {				
				for (Person person : persons) {
					if (obtainAttributeValues(attribute, person))
						break;
				}
			}
			// When nothing has changed yet, an enumerable whose values differ from the previous
			// load of the same id still counts as a change.
			if (!_modifiedFlag && attribute.isEnumerable()) {
				DocumentAttribute oldAttribute = CollectionUtil.find(oldAttributes, attribute.id());
				if (oldAttribute != null 
					&& !oldAttribute.values().equals(attribute.values())) {
					_modifiedFlag = true;
				}
			}
		}
	}

	/**
	 * Returns false when the entity is null or lacks the attribute, which lets the caller try the
	 * next person. If any value has systemFlag -1, it returns true without setting values, so the
	 * search stops and the attribute keeps no values.
	 */
	private boolean obtainAttributeValues(DocumentAttribute attribute, IEntity entity) {
		if(entity == null)
			return false;
		
		if (entity.attributes().contains(attribute.id())) {

			List<AttributeValue> values = entity.attributes().valuesOf(attribute.id());

			for (AttributeValue value : values) {
				if (value.systemFlag() == -1) {
					return true;
				}
			}

			attribute.setValues(values);
			return true;
		}
		return false;
	}

	/**
	 * True only when the id is a recorded enumerable id and the given collection holds a non-null
	 * value for that key.
	 */
	public boolean isConditionAttribute(AttributeKey attributeKey, DocumentAttributes attributes) {		
		for(Integer attributeID : getConditionAttributes()) 
			if(attributeID == attributeKey.getAttrId() 
					&& attributes.getValue(attributeKey) != null)
				return true;

		return false;
	}

	public boolean contains(int id) {
		for(DocumentAttribute da : getAttributes())	
			if(da.id() == id)
				return true;
		return false;
	}

	public DocumentAttribute getDocumentAttribute(int id) {
		for(DocumentAttribute da : getAttributes())	
			if(da.id() == id)
				return da;
		return null;
	}	

}
