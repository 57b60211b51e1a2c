/*
 * Merchandising document whose items are a MerchendisingItemsCollection of values keyed by object
 * and attribute. Every collection given to setItems gets this document as its listener, and the
 * document passes each change or removal on to its own MerchItemsListeners together with a
 * reference to itself. setSession may subscribe a TotalScoreManager to these events. Helper
 * managers are created lazily on first request and cached in fields. Edit checks on merch fields
 * combine the base field-access rule with an optional director built from the type's attributes to
 * merchandise.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.ObligatoryConditionManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.TotalScoreManager;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.recognition.autofill.MerFieldAutofillManager;
import ru.pelraro.android.optimum.logic.restriction.RestrictionManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс для документа 'Мерчендайзинг'.
 */
public class Merchandising extends
		BaseMerchandising<MerchendisingItemsCollection> implements
		MerchendisingItemsCollection.Listener, IProductFilter {
	private static final long serialVersionUID = 1L;

	/**
	 * Receives item-collection events from the document that raised them, so one listener can
	 * serve several documents.
	 */
	public interface MerchItemsListener {
		public void onChange(Document doc, ObjAttributeKey key,
				AttributeValue addedValue);

		public void onRemove(Document doc, ObjAttributeKey key);
	};

	// #region public functions

	public static final Merchandising Null = new Merchandising();

	/**
	 * Автозаполнение полей мерчендайзинга; создаётся при первом обращении.
	 */
	public MerFieldAutofillManager getMerFieldAutofillManager() {
		// The field is transient, so after deserialization it is null and a new manager is built
		// here on the next call.
		if (_merFieldAutofillManager == null)
			_merFieldAutofillManager = new MerFieldAutofillManager(this);
		return _merFieldAutofillManager;
	}

	@Override
	public MerchendisingItemsCollection getMerch() {
		return getItems();
	}

	@Override
	public MerchendisingItemsCollection getItems() {
		// The empty collection goes through setItems, not straight to super, so this document is
		// subscribed to it like any other collection.
		if (super.getItems() == null) {
			setItems(new MerchendisingItemsCollection());
		}
		return super.getItems();
	}

	@Override
	public boolean isEmpty() {

		// Calling getItems here means an empty collection is created when none exists, and the
		// result is then true.
		return (getItems().getCount() == 0);
	}

	@Override
	public Merchandising sample(Person agent, Person firm) {
		// The sample gets its own collection from clone(). Because setItems is used, the sample,
		// not this document, becomes that collection's listener; it is then flagged with the
		// sample-document attribute.
		Merchandising doc = (Merchandising) super.sample(agent, firm);
		doc.setItems(getItems().clone());
		doc.getAttributes().setValue(
				new AttributeKey(Attributes.ID.ATTR_SAMPLE_DOC),
				new AttributeValue(true));

		return doc;
	}

	@Override
	public void setItems(MerchendisingItemsCollection items) {
		// The listener is attached before the collection is stored, and items is dereferenced
		// directly, so null is not accepted.
		items.addListener(this);

		super.setItems(items);
	}

	/**
	 * The list is created on first use with room for two listeners, and adding the same listener
	 * twice has no effect.
	 */
	public void addMerchItemsListener(MerchItemsListener listener) {
		if (_merchItemsListeners == null) {
			_merchItemsListeners = new ArrayList<MerchItemsListener>(2);
		}
		if (!_merchItemsListeners.contains(listener)) {
			_merchItemsListeners.add(listener);
		}
	}

	public void removeMerchItemsListener(MerchItemsListener listener) {
		if (_merchItemsListeners != null) {
			_merchItemsListeners.remove(listener);
		}
	}

	/**
	 * Dispatch goes over an array snapshot, so a listener may add or remove listeners during a
	 * callback without upsetting the loop. Callers must first check that the list exists.
	 */
	private MerchItemsListener[] merchItemsListeners() {
		MerchItemsListener[] list = new MerchItemsListener[_merchItemsListeners
				.size()];
		_merchItemsListeners.toArray(list);
		return list;

	}

	@Override
	public void onChange(ObjAttributeKey key, AttributeValue addedValue) {

		// A null list means no listener was ever added, so nothing is notified.
		if (_merchItemsListeners != null) {
			MerchItemsListener[] list = merchItemsListeners();

			for (MerchItemsListener listener : list) {
				listener.onChange(this, key, addedValue);
			}
		}
	}

	@Override
	public void onRemove(ObjAttributeKey key) {

		if (_merchItemsListeners != null) {
			MerchItemsListener[] list = merchItemsListeners();

			for (MerchItemsListener listener : list) {
				listener.onRemove(this, key);
			}
		}
	}

	// #region IProductFilter
	@Override
	public boolean match(ProductTreeNode node) {
		return getItems().match(node);
	}

	// #endregion

	public MerchandisingFieldsAccessDirector getMerchandisingFieldsAccessDirector() {
		// The director is resolved once. A null from create is stored as the Null sentinel so
		// creation is not retried, and the sentinel is turned back into null for callers.
		if (_merchFieldsAccessDirector == null) {
			MerchandisingFieldsAccessDirector director = MerchandisingFieldsAccessDirector
					.create(this, type().getAttributesToMerchandise());

			if (director == null)
				director = MerchandisingFieldsAccessDirector.Null;
			_merchFieldsAccessDirector = director;
		}
		return (_merchFieldsAccessDirector != MerchandisingFieldsAccessDirector.Null) ? _merchFieldsAccessDirector
				: null;
	}

	@Override
	public void setSession(Iterable<Document> sesList) {
		super.setSession(sesList);
		// Score tracking is enabled only when the type's total-score attribute code is positive;
		// the new manager then receives every item change and removal.
		int atrId = type().getAttributeValueInteger(Attributes.ID.ATTR_CODE_TOTAL_SCORE);

		if (atrId > 0) {
			_totalScoreManager = new TotalScoreManager(atrId);
			addMerchItemsListener(_totalScoreManager);
		}
	}

	public RestrictionManager getRestrictionManager() {
		if (_restrictionManager == null) {
			_restrictionManager = new RestrictionManager(this);
		}
		return _restrictionManager;
	}

	public ObligatoryConditionManager getObligatoryConditionManager() {
		if (_obligatoryConditionManager == null) {
			_obligatoryConditionManager = new ObligatoryConditionManager(this);
		}
		return _obligatoryConditionManager;
	}

	// #region MerchFields

	public boolean canEditMerchField(Attribute docAttribute,
			ProductTreeItem product) {
		// The base access rule can veto on its own. If it allows the edit and there is no
		// director, editing is allowed; otherwise the director decides.
		if (getMerchFieldsAccess().canEditMerchField(product.objectId(),
				docAttribute.id()) == false)
			return false;

		MerchandisingFieldsAccessDirector director = getMerchandisingFieldsAccessDirector();
		if (director == null)
			return true;

		return director.canEditMerchField(docAttribute, product);
	}

	public boolean canEditMerchFieldOnlyMyFields(Attribute docAttribute,
			ProductTreeItem product) {

		// This is the same two-step check as canEditMerchField, except that the first step uses
		// the only-my-fields variant of the base rule.
		if (getMerchFieldsAccess().canEditMerchFieldOnlyMyFields(
				product.objectId(), docAttribute.id()) == false)
			return false;

		MerchandisingFieldsAccessDirector director = getMerchandisingFieldsAccessDirector();
		if (director == null)
			return true;

		return director.canEditMerchField(docAttribute, product);

	}

	// #endregion

	// #region private fields

	private List<MerchItemsListener> _merchItemsListeners;
	private MerchandisingFieldsAccessDirector _merchFieldsAccessDirector;
	/**
	 * This field is not serialized; see getMerFieldAutofillManager.
	 */
	private transient MerFieldAutofillManager _merFieldAutofillManager;
	private RestrictionManager _restrictionManager;
	private ObligatoryConditionManager _obligatoryConditionManager;
	private TotalScoreManager _totalScoreManager;

	// #endregion

}
