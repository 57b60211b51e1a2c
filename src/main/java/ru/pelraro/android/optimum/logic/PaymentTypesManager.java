/*
 * Works out which payment types a document may use, and which price lists and products each type
 * allows. Restriction rules are loaded for the document's client, the client's owner, the
 * juridical person and the agent. Matching rules give the allowed types and an object-id set per
 * type; when there are no rules at all, every payment type from the query is offered. The
 * id-sorted result is cached, the listener is told only when it changes, and the filters read the
 * cached restriction map.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tradeconditions.PaymentTypeRestrictionRule;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PaymentTypesManager implements ItemsDocument.PropertyChangeListener {

	private static final String TAG = "PaymentTypesManager";
	private ArrayList<PaymentType> _types;
	private Listener _listener;
	/**
	 * Maps each allowed payment type to the object ids it is limited to. It is null when no
	 * matching rule carried restrictions.
	 */
	private HashMap<PaymentType, HashSet<ObjId>> _restrictions;
	private ItemsDocument _document;

	public interface Listener {
		void onPaymentTypesChanged(PaymentTypesManager mgr);
	}

	public PaymentTypesManager(Listener newListener, ItemsDocument emptyDocument) {
		_document = emptyDocument;
		emptyDocument.addListener(this);
		setListener(newListener);
		onDocumentChanged();
	}

	/**
	 * This form does not register with the document, so types are computed here and later changes
	 * are seen only if the callbacks are called directly.
	 */
	public PaymentTypesManager(ItemsDocument emptyDocument) {
		_document = emptyDocument;
		onDocumentChanged();
	}

	public void setListener(Listener newListener) {
		_listener = newListener;
	}

	private void onDocumentChanged() {
		// Without a juridical person, the previous types and restrictions stay as they were.
		if (_document.getJuridicalPerson() == null) {
			return;
		}
		HashSet<PaymentType> restrictedPT = null;
		_restrictions = null;

		Person takingClient = _document.getClient().getOwner();

		Person juridicalPerson = _document.getJuridicalPerson();

		PersistentFacade pf = PersistentFacade.getInstance();
		int clientId = _document.getClient().id();
		int takingClientId = takingClient != null ? takingClient.id() : -1;
		int juridicalPersonId = juridicalPerson != null ? juridicalPerson.id()
				: -1;

		ArrayList<PaymentTypeRestrictionRule> rules = pf.getCollection(
				PaymentTypeRestrictionRule.class, DbOperations
						.getPaymentTypeRestrictionRules(clientId,
								takingClientId, juridicalPersonId, _document
										.getId().agentId()));

		// When there are no rules, the agent attribute and the own firm's isBlackJuridicalPerson
		// result together choose the query for the full list.
		if (rules.isEmpty()) {
			boolean blackPP = false;
			if (Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ONLY_NAL_PAYMENT_BLACK) && _document.getOwnFirm().isBlackJuridicalPerson()) {
				blackPP = true;
			}
			setPaymentTypes(PersistentFacade
					.getInstance()
					.getCollection(
							PaymentType.class,
							DbOperations
									.getPaymentTypes(blackPP)));
		} else {

			int previousPriority = 0;
			for (PaymentTypeRestrictionRule rule : rules) {

				// Every rule before the first match is tried. After a match, the loop stops at the
				// first rule whose priority is below the previous rule's. With priorities 10, 10
				// and 5 and a match at the first rule, both 10s apply and the 5 does not.
				if (restrictedPT != null
						&& previousPriority > rule.priority()) {
					break;
				}

				if (rule.check(_document)) {

					if (restrictedPT == null) {
						restrictedPT = new HashSet<>();
					}

					List<PaymentType> ptlist = rule.types();
					List<ObjId> rsctlist = rule.restrictions();
					// Restrictions accumulate per type, so a type named by two matching rules gets
					// the union of their object ids.
					if (!rsctlist.isEmpty()) {
						if (_restrictions == null) {
							_restrictions = new HashMap<>();
						}
						for (PaymentType priceType : ptlist) {
							HashSet<ObjId> restrictions = _restrictions
									.get(priceType);
							if (restrictions == null) {
								restrictions = new HashSet<>();
								_restrictions.put(priceType, restrictions);
							}
							restrictions.addAll(rsctlist);
						}
					}

					restrictedPT.addAll(ptlist);
				}
				previousPriority = rule.priority();
			}

			// If no rule matched, the old type list is kept, although the restriction map has
			// already been reset to null.
			if (restrictedPT != null) {
				ArrayList<PaymentType> list = new ArrayList<>(restrictedPT);
				setPaymentTypes(list);
			}
		}
	}

	private void setPaymentTypes(ArrayList<PaymentType> list) {
		// Sorting by id makes the equality test below independent of the order the rules or the
		// query produce.
		Collections.sort(list, new Comparator<PaymentType>() {
			@Override
			public int compare(PaymentType object1, PaymentType object2) {
				return object1.id() - object2.id();
			}
		});

		if (!list.equals(_types)) {
			_types = list;

			if (_listener != null) {
				_listener.onPaymentTypesChanged(this);
			}
		}
	}

	private ArrayList<PaymentType> getPaymentTypes(Document document) {
		boolean blackPT = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ONLY_NAL_PAYMENT_BLACK) &&
				document.getOwnFirm().isBlackJuridicalPerson();
		return PersistentFacade.getInstance().getCollection(
				PaymentType.class,
				DbOperations.getPaymentTypes(blackPT));
	}

	public ArrayList<PaymentType> getPaymentTypes() {
		return _types;
	}

	/**
	 * A restricted type accepts price lists that have the summary flag or whose price object id is
	 * in its set. Any other type falls back to the price lists linked to it in the database. The
	 * result is null when there is no type or no linked price list.
	 */
	public IPredicate<PriceListInfo> getPriceListsFilter(PaymentType pt) {
		if (pt == null) {
			return null;
		}

		if (_restrictions != null) {
			final HashSet<ObjId> set = _restrictions.get(pt);
			if (set != null) {
				return new IPredicate<PriceListInfo>() {
					@Override
					public boolean match(PriceListInfo pli) {
						return pli.isSummaryFlag() || set.contains(pli.getPriceObjectId());
					}
				};
			}
		}

		return getDirectPredicate(pt);
	}

	private IPredicate<PriceListInfo> getDirectPredicate(PaymentType pt) {
		List<Integer> plids = PersistentFacade.getInstance().getCollection(
				Integer.class, DbOperations.getPriceLists(pt.id()));
		if (plids.isEmpty()) {
			return null;
		}

		return new PriceListPredicate<Integer>(plids) {
			@Override
			public boolean match(PriceListInfo pli) {
				return _set.contains(pli.id());
			}
		};
	}

	abstract class PriceListPredicate<T> implements IPredicate<PriceListInfo> {
		final HashSet<T> _set;

		PriceListPredicate(List<T> keys) {
			_set = new HashSet<T>(keys);
		}
	}

	@Override
	public void onChangeState(Document document, int oldState, int newState) {

	}

	@Override
	public void onChangeShippingDate(ItemsDocument document, Date newValue) {

	}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument document, Date newValue) {

	}

	@Override
	public void onChangeAttribute(Document document, AttributeKey key,
			AttributeValue value) {

	}

	@Override
	public void onChangeComment(Document document, String comment) {

	}

	/**
	 * Only juridical-person, own-firm and price-list changes recompute the types; the other
	 * callbacks do nothing.
	 */
	@Override
	public void onChangeJuridicalPerson(Document document, Person newValue) {
		onDocumentChanged();
	}

	@Override
	public void onChangeOwnFirm(Document document, Person newValue) {
		onDocumentChanged();
	}

	@Override
	public void onChangePayment(ItemsDocument document, int newValue) {

	}

	@Override
	public void onChangePriceList(ItemsDocument document, int newValue) {
		onDocumentChanged();
	}

	@Override
	public void onChangeStore(ItemsDocument document, int newValue) {

	}

	/**
	 * Returns null for a type without restrictions. Otherwise a node passes when any ancestor, not
	 * counting the node itself, has an object id in the set.
	 */
	public IProductFilter paymentTypeFilter(PaymentType pt) {

		final Collection<ObjId> set = paymentTypeRestrictions(pt);
		if (set == null) {
			return null;
		}

		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode node) {
				ProductTreeNode bothNode = node.getParent();
				while (bothNode != null) {
					if (set.contains(bothNode.getData().objectId())) {
						return true;
					}
					bothNode = bothNode.getParent();
				}
				return false;
			}
		};
	}

	public Collection<ObjId> paymentTypeRestrictions(PaymentType pt) {
		Collection<ObjId> restr = null;
		if (_restrictions != null && pt != null) {
			restr = _restrictions.get(pt);
		}
		return restr;
	}

	public boolean isEmpty() {
		return _types == null || _types.isEmpty();
	}

	/**
	 * Returns the id's position in the id-sorted list, or -1 when the id is absent or no list has
	 * been set yet.
	 */
	public int getIndexById(int id) {
		int res = -1;
		if (_types != null) {
			for (int i = 0; i < _types.size(); i++) {
				if (_types.get(i).id() == id) {
					res = i;
					break;
				}
			}
		} else
			Logger.warn(TAG, "There is not PaymentTypes");
		return res;
	}

}
