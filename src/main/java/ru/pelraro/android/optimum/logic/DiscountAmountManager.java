/*
 * Watches an items document and reports, per discount id, the total bonus earned by the document's
 * current contents. create loads discount rules that match the document's client, master, agent
 * and type, plus the payment type, price list and juridical person when set. It attaches the
 * manager as a listener only when at least one rule matches, and otherwise returns null. On an
 * item change or removal it rewinds the shared rule iterator and adds up each discount's value
 * times how many times its rule fits. It then passes the totals to the single registered Listener.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.RuleIterator;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRule;

public class DiscountAmountManager implements ItemsDocument.PropertyChangeListener,
		ItemsDocument.ItemsListener {

	/**
	 * The array maps discount id to accumulated bonus and is null when no rule contributed
	 * anything.
	 */
	public interface Listener {
		public void onBonusAmountChanged(SparseArray<Double> discounts);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	public static DiscountAmountManager create(ItemsDocument document) {
		// Returns null when the document does not use discounts or when no rule matches its header
		// values.
		if (document.useDiscounts()) {
			// filtering available discounts using document headers
			ArrayList<Integer> ids = new ArrayList<Integer>(7);
			ArrayList<Integer> values = new ArrayList<Integer>(7);

			values.add(document.getClient().id());
			ids.add(Attributes.Value.DISCOBJ_CLIENT);

			values.add(document.getClient().gethId());
			ids.add(Attributes.Value.DISCOBJ_MASTER);

			values.add(document.getAgent().id());
			ids.add(Attributes.Value.DISCOBJ_AGENT);

			values.add(document.getType());
			ids.add(Attributes.Value.DISCOBJ_DOCTYPE);

			// -1 marks an unset payment type or price list; such filters are left out rather than
			// matched against -1.
			if (document.getPaymentTypeId() != -1) {
				values.add(document.getPaymentTypeId());
				ids.add(Attributes.Value.DISCOBJ_PAYMENTTYPE);
			}

			if (document.getPriceListId() != -1) {
				values.add(document.getPriceListId());
				ids.add(Attributes.Value.DISCOBJ_PRICELIST);
			}

			if (document.getJuridicalPerson() != null) {
				values.add(document.getJuridicalPerson().id());
				ids.add(Attributes.Value.DISCOBJ_JURPERSON);
			}

			List<DiscountRule> it = PersistentFacade.getInstance()
					.getCollection(
							DiscountRule.class,
							DbOperations.getDiscountRules(true, ids, values));

			if (!it.isEmpty()) {
				final DiscountAmountManager manager = new DiscountAmountManager(
						it, document);
				manager.attach(document);

				return
						manager;
			}
		}

		return null;
	}

	private final RuleIterator<DiscountRule> _iterator;
	private ItemsDocument _document;
	private Listener _listener;

	private DiscountAmountManager(List<DiscountRule> rules,
			ItemsDocument document) {

		_document = document;
		_iterator = new RuleIterator<DiscountRule>(rules);
	}

	public void attach(ItemsDocument document) {
		document.addItemsListener(this);
		document.addListener(this);
	}

	public void detach(ItemsDocument document) {
		document.removeItemsListener(this);
		document.removeListener(this);
	}

	@Override
	public void onChange(ItemsDocument document, DocumentItem item) {
		// A change triggers recalculation only for items with a positive amount, while a removal
		// always triggers it.
		if (item.getAmount() > 0) {
			checkDiscounts(document, item);
		}
	}

	@Override
	public void onRemove(ItemsDocument document, DocumentItem item) {
		checkDiscounts(document, item);
	}

	private void checkDiscounts(ItemsDocument document, DocumentItem item) {
		// The iterator is shared state that getAvailableDiscounts consumes, so it must be rewound
		// before every pass.
		_iterator.first();

		SparseArray<Double> bonuses = getAvailableDiscounts(null, null, null);
		if (_listener != null)
			_listener.onBonusAmountChanged(bonuses);
	}

	/**
	 * Walks rules in iterator order and treats consecutive rules of one group as a unit. When a
	 * rule of another group appears, it recurses with that group, sharing the bonuses and group
	 * priorities, and the nested call advances the same iterator. Within a group, a discount id
	 * counts again only if the rule's priority is at least the one last recorded for that id. For
	 * an id not yet seen in the group, the rule's group priority must be at least the one recorded
	 * across groups.
	 */
	private SparseArray<Double> getAvailableDiscounts(Integer currentGroup,
			SparseArray<Double> bonuses,
			SparseArray<Integer> bonusGroupPriorities) {
		SparseArray<Integer> bonusFirstPriorities = new SparseArray<Integer>();
		if (bonusGroupPriorities == null)
			bonusGroupPriorities = new SparseArray<Integer>();

		while (_iterator.hasNext()) {

			final DiscountRule rule = _iterator.current();
			if (currentGroup == null) {
				currentGroup = rule.group();
			}
			int group = currentGroup;

			if (group != rule.group()) {
				// another group - method recursive call
				bonuses = getAvailableDiscounts(rule.group(), bonuses,
						bonusGroupPriorities);
			} else {
				int how = rule.howManyIn(_document);
				if (how > 0) {

					// check discounts in the rule
					List<Discount> discounts = rule.objects();
					for (Discount discount : discounts) {
						int id = discount.id();

						Integer topPriority = bonusFirstPriorities.get(id);
						Integer groupPriority = bonusGroupPriorities.get(id)==null?0:bonusGroupPriorities.get(id);
						
						if (topPriority != null && topPriority <= rule.priority()
								|| topPriority == null && groupPriority <= rule.groupPriority()) {

							if (bonuses == null) {
								bonuses = new SparseArray<Double>();
							}

							// Example: a discount value of 10 on a rule that fits 3 times adds 30
							// to what that id already holds.
							double bonus = discount.value() * (double) how;

							Double prevVal = bonuses.get(id);
							double summ = bonus
									+ (prevVal == null ? 0 : prevVal);
							bonuses.put(id, summ);

							// SparseArray.append on an existing key replaces its value, so these
							// arrays keep the most recently accepted rule's priorities.
							bonusFirstPriorities.append(id, rule.priority());
							bonusGroupPriorities.append(id, rule.groupPriority());
						}
					}
				}
			}
			if (_iterator.hasNext()) {
				_iterator.next();
			}
		}
		return bonuses;
	}

	@Override
	public void onChangeAttribute(Document document, AttributeKey key,
			AttributeValue value) {
		
	}

	@Override
	public void onChangeOwnFirm(Document document, Person firm) {		
	}

	@Override
	public void onChangeComment(Document document, String comment) {		
	}

	@Override
	public void onChangeJuridicalPerson(Document document, Person person) {
		
	}

	@Override
	public void onChangePayment(ItemsDocument document, int paymentTypeId) {
		
	}

	@Override
	public void onChangePriceList(ItemsDocument document, int priceListId) {
		
	}

	@Override
	public void onChangeShippingDate(ItemsDocument document, Date date) {
		
	}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument document, Date date) {
		
	}

	@Override
	public void onChangeState(Document document, int oldState, int newState) {
		
	}

	@Override
	public void onChangeStore(ItemsDocument document, int storeId) {
		
	}

	@Override
	public void onClean(ItemsDocument document) {
		
	}
}
