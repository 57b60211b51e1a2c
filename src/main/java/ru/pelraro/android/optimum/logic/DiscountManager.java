/*
 * Recomputes the rouble cost of every item on an items document from the discount rules that match
 * the document header. create builds a RuleIterator of matching rules and registers the manager
 * for item and property events. Item changes, removals and changes of juridical person, attribute
 * or payment reprice all items; some of these events reload the rules first. For one item,
 * getAvailableDiscounts walks the rules group by group and collects the discounts that apply to
 * its product. calcValue reduces them to one Value: the greatest non-summable discount, or the sum
 * of the summable ones when that compares greater.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.RuleIterator;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRule;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Value;

/**
 * Класс для вычисления скидок на документе
 *
 */
public class DiscountManager implements
		ItemsDocument.PropertyChangeListener,
		ItemsDocument.ItemsListener {

	/**
	 * Returns null when the document does not use discounts, after logging a warning.
	 */
	public static DiscountManager create(ItemsDocument document) {

		if (document.useDiscounts()) {
			RuleIterator<DiscountRule> iterator = createRulesIterator(document);
			if (iterator != null) {
				final DiscountManager manager = new DiscountManager(iterator, document);
				manager.attach(document);
				return manager;
			}
		} else {
			Logger.warn("DiscountManager", "Discounts are disabled. Check attribute 147.");
		}
		return null;
	}

	/**
	 * Builds the same header filters as DiscountAmountManager but passes false as the first
	 * argument to getDiscountRules. A payment type or price list of -1 and a null juridical person
	 * are left out.
	 */
	private static RuleIterator<DiscountRule> createRulesIterator(ItemsDocument document) {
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

		ArrayList<DiscountRule> rules = PersistentFacade.getInstance().getCollection(DiscountRule.class,
				DbOperations.getDiscountRules(false, ids, values));

		return new RuleIterator<DiscountRule>(rules);
	}
	
	private RuleIterator<DiscountRule> _iterator;
	private ItemsDocument _document;

	private DiscountManager(RuleIterator<DiscountRule> iterator,
			ItemsDocument document) {

		_document = document;
		_iterator = iterator;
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

		checkDiscounts(document);
	}

	@Override
	public void onRemove(ItemsDocument document, DocumentItem item) {

		checkDiscounts(document);
	}

	/**
	 * Every item is repriced, not only the changed one, and an item without a discount gets its
	 * base cost written back. For an already discounted item the new cost comes from the sum less
	 * min times amount, or less max times amount. Example: amount 2, sum 200, min 10, rouble sum
	 * 190 gives 200 - 20 = 180, which is below 190, so the cost becomes 90.
	 */
	public void checkDiscounts(ItemsDocument document) {
		for (DocumentItem item : document.getItems()) {
			double cost = item.getCost();
			Value value = calcDiscountCost(item);
			if (value != null) {
				double amount = item.getAmount();
				double summ = item.getSum();
				double costRoub = item.getCostRoubles();
				double sumRoub = item.getSumRoubles();
				if (item.isDiscountApplied()) {
					double prevSum = value.min() * amount;
					double currSum = summ - prevSum;

					if (currSum < sumRoub) {
						cost = currSum / amount;
					} else {

						prevSum = value.max() * amount;
						currSum = summ - prevSum;
						if (sumRoub < currSum) {
							cost = currSum / amount;
						} else {
							// Neither bound beats the current rouble sum, so the current rouble
							// cost is kept.
							cost = costRoub;
						}
					}
				} else {
					// Not yet discounted: the discount value is subtracted from the base cost.
					cost = item.getCost() - value.value();
				}

				// A negative result is clamped to 0 so an item is never priced below zero.
				if (cost < 0) {
					cost = 0;
				}
				item.setCostRoubles(cost);
			} else {
				item.setCostRoubles(cost);
			}
		}
	}

	/**
	 * Collects discounts for one rule group. When a rule of a different group appears, the
	 * discounts gathered so far become one Value carrying that new rule's group flags. The walk
	 * stops if the previous group priority is higher. Otherwise it recurses with the new group,
	 * sharing the iterator and the result list.
	 */
	private ArrayList<Discount> getAvailableDiscounts(DocumentItem item,
			Integer currentGroup, ArrayList<Discount> current) {

		ArrayList<Discount> discounts = new ArrayList<Discount>(3);
		
		int priority = 0, groupPriority = 0;
		DiscountRule rule = null;
		if (current == null) {
			current = new ArrayList<Discount>(3);
		} 
		
		while (_iterator.hasNext()) {
			rule = _iterator.current();
			
			if (currentGroup == null) {
				currentGroup = rule.group();
				groupPriority = rule.groupPriority();
			}
			int group = currentGroup;
			
			if (group != rule.group()) {
				// другая группа - рекурсивный вызов метода
				Value val = calcValue(discounts,item);
				if (val != null) current.add(Discount.clone(rule.groupFlags(),val));
				
				discounts.clear();
				
				if (groupPriority > rule.groupPriority()){
					break;
				}
				current = getAvailableDiscounts(item, rule.group(), current);
				groupPriority = rule.groupPriority();
				
			} else {
				// Within a group, once a discount has been collected, a rule with a lower priority
				// than the previous rule ends the walk.
				if (discounts.size() > 0) {
					if (priority > rule.priority()) {
						break;
					}
				}
				if (rule.check(_document)) {
					// check discounts in the rule
					List<Discount> disc = rule.objects();

					for (Discount discount : disc) {
						// Only discounts that apply to this item's product are kept.
						if (discount.isApplicableTo(item.product())) {
							discounts.add(discount);
						}
					}
				}
			}
			priority = rule.priority();
			if (_iterator.hasNext()) {
				_iterator.next();
			}
		}
		
		// The last group is reduced after the loop; rule stays null only when the iterator had no
		// rules.
		if (rule != null) {
			Value val = calcValue(discounts,item);
			if (val != null) current.add(Discount.clone(rule.groupFlags(),val));
		}
		
		return current;
	}

	public Value calcDiscountCost(DocumentItem item) {

		// The shared iterator is rewound for every item, because each call consumes it.
		_iterator.first();

		ArrayList<Discount> discounts = getAvailableDiscounts(item,null,null);
		return calcValue(discounts, item);
	}
	
	/**
	 * A null list gives null, and so does an empty list, since no discount sets result or sum.
	 */
	private Value calcValue(List<Discount> discounts, DocumentItem item){
		if (discounts==null){
			return null;
		}
			
		Value result = null;
		Value.Sum sum = null;
		
		for (Discount discount : discounts) {
			Value val = discount.value(item.getCost());
			if (discount.isSummable()) {
				if (sum == null) {
					sum = new Value.Sum(item.getCost());
				}
				sum.add(val);
			} else {
				// Non-summable discounts compete, and the greatest by compareTo wins.
				if (result == null || val.compareTo(result) > 0) {
					result = val;
				}
			}
		}
		
		// Summable discounts accumulate from the item cost, and their total replaces the best
		// single discount when it compares greater.
		if (sum != null && sum.compareTo(result) > 0) {
			result = sum;
		}
		
		return result;
	}
	
	@Override
	public void onChangeJuridicalPerson(Document document, Person person) {		
		ItemsDocument cheque = (ItemsDocument)document;
		// The juridical person is one of the rule filters, so the rules are reloaded before the
		// items are repriced.
		_iterator = createRulesIterator(cheque);
		checkDiscounts(cheque);
	}

	@Override
	public void onChangePriceList(ItemsDocument document, int priceListId) {		
		// A price-list change reloads the rules but does not reprice the items here.
		_iterator = createRulesIterator(document);
	}

	@Override
	public void onChangeAttribute(Document document, AttributeKey key,
			AttributeValue value) {		
		ItemsDocument cheque = (ItemsDocument)document;
		_iterator = createRulesIterator(cheque);
		checkDiscounts(cheque);
	}

	@Override
	public void onChangePayment(ItemsDocument document, int paymentTypeId) {
		_iterator = createRulesIterator(document);
		checkDiscounts(document);
	}

	@Override
	public void onClean(ItemsDocument document) {
		
	}
	
	@Override
	public void onChangeOwnFirm(Document document, Person firm) {		
	}

	@Override
	public void onChangeComment(Document document, String comment) {		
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
	/**
	 * Delegates to calcDiscountCost, which evaluates rules against the document the manager was
	 * created with.
	 */
	public Value valueFor(ItemsDocument cheque, DocumentItem item) {
		return calcDiscountCost(item);
	}
}
