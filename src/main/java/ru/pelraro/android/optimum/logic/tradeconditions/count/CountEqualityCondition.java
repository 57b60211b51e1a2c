package ru.pelraro.android.optimum.logic.tradeconditions.count;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.itempredicates.BelongsToDocument;

/**
 * Condition type that describes "Count of positions for product in an order.." conditions
 * The count of positions for product depends on following aspects:
 * <li>item predicate - if it fulfills needed objects are collected</li>
 * <li>document scope that is determined by the history period</li>
 */
public class CountEqualityCondition extends ValueCondition
{
	public static final int	TYPE = 5;


	@Override
	public String unit()
	{
		return null;
	}

	/**
	 * Counts matching positions; the result is truncated to int after adding the cached history
	 * value, so a fractional history count is dropped.
	 */
	@Override
	public double valueFor(Document doc) {
		int count = 0;
		ArrayList<Double> itemCounts = new ArrayList<Double>();

		if (doc instanceof ItemsDocument) {
			if (doc.session() == null) {
				count += calcCount((ItemsDocument) doc);
			} else {
				// Session documents are walked in order, so a SaleAction only reduces amounts
				// collected from documents that came before it in the session.
				for (Document d : doc.session()) {
					if (d instanceof ItemsDocument && !(d instanceof SaleAction)) {
						ItemsDocument idoc = (ItemsDocument) d;
						for (DocumentItem di : idoc.getItems()) {
							if (match(di)) {
								count++;
								itemCounts.add(di.getAmount());
							}
						}
					}
					if (d instanceof SaleAction) {
						SaleAction sa = (SaleAction) d;
						for (Condition c : sa.getConditions()) {
							if (c.isValueCondition() && ((ValueCondition)c).getItemPredicate() instanceof BelongsToDocument) {
								int usedCount = sa.getActionUseCount();
								if (usedCount > 0) {
									int usedItems =  (int)((ValueCondition)c).value();
									// Sorting ascending puts the largest amounts at the end, so
									// the action use is subtracted from the biggest positions
									// first. Example: amounts [1, 3, 5], two used items, use count
									// 2 gives [1, 1, 3].
									Collections.sort(itemCounts);
									// Clamped to 0 so an action claiming more items than were
									// collected reduces every collected position without indexing
									// below the list.
									int startIndex = itemCounts.size() - usedItems >= 0 ? itemCounts.size() - usedItems : 0;

									for (int index = itemCounts.size()-1; index >= startIndex; index--) {
										itemCounts.set(index, itemCounts.get(index) - usedCount);
									}
								}
							}
						}
					}
				}
				// In the session case the running count is discarded; only positions whose amount
				// is still above zero after action deductions are counted.
				count = 0;
				for (Double c : itemCounts) {
					if (c > 0) {
						count++;
					}
				}

			}
		}

		return (int)(count + getHistoryValue(doc));
	}

	private int calcCount(ItemsDocument doc) {
		int count = 0;
		for (DocumentItem di : doc.getItems()) {
			if (match(di)) {
				// Outside a session a position counts only when its entered amount is positive,
				// not its total amount.
				if (di.getEnteredAmount() > 0) {
					count++;
				}
			}
		}
		return count;
	}
	@Override
	public boolean check(Document doc, DocumentItem referentItem) {
		boolean result = true;
		// Inverse conditions pass when the value is at most the threshold; normal ones pass when
		// it is at least the threshold, so equality passes in both modes.
		double value = valueFor(doc);
		if (isInverse()) {
			result = value <=  _value;
		} else {
			result = value >=  _value;
		}
		return result;
	}

	/**
	 * Returns history count of positions for product for current CountEqualityCondition;
	 * it is calculated once and then cached
	 * 
	 * @param doc current document
	 * @return history count of positions for product
	 */
	@Override
	public double getHistoryValue(Document doc) {
		// The history result is cached on first call and reused for any later document, including
		// a different one.
		if(_historyResult == null) {
			Date historyDate = getHistoryStartDate(doc);
			_historyResult = HistoryRule.calcHistoryCount(_typeId, _objectId, doc,
					getSessionDocumentIds(doc), historyDate, getItemPredicate().isByAttribute());
		}

		return _historyResult;
	}

}
