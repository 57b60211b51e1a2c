/*
 * Chooses the discount value for one document item from an ordered list of rules. evaluate first
 * gathers discounts from each rule whose check passes, then merges them into one value, or returns
 * null when none apply. setDocument must be called before evaluate, because the rules check
 * against the stored document.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class DiscountEvaluator implements IDiscountEvaluator {
    
    /**
     * Reused for every item; holds only the discounts of the item being evaluated.
     */
    private List<Discount> _discounts = new ArrayList<Discount>(3);
    private final List<DiscountRule> _conditions;
    private ItemsDocument _document;
    
    public DiscountEvaluator(List<DiscountRule> conditions) {
        _conditions = conditions;
    }
    
    /**
     * Non-summable values compete and the one that compares greatest is kept; summable ones are
     * added into one Sum. For example, non-summable 5 and 8 leave result at 8, and summable 3 and
     * 4 form one Sum that replaces the 8 only if it compares greater.
     */
    private Value evaluateDiscountValue(double price) {
        Value result = null, summable = null;
        Value.Sum sum = null;
        
        for (Discount d : _discounts) {
            Value v = d.value(price);
            if (d.isSummable()) {
                if (summable == null) {
                    // summable and sum refer to the same object, created with the price when the
                    // first summable discount appears.
                    summable = sum = new Value.Sum(price);
                }
                sum.add(v);
            }
            else {
                if (result == null || v.compareTo(result) > 0) {
                    result = v;
                }
            }
        }
        
        if (summable != null && sum.compareTo(result) > 0) {
            result = summable;
        }
        return result;
    }
    
    private boolean isDiscountsExists(DocumentItem item) {
        // Clearing keeps the previous item's discounts from carrying over.
        _discounts.clear();
        int prevPriority = 0;
        for(DiscountRule c : _conditions) {
            // Once a discount has been found, a rule with lower priority than the rule before it
            // ends the scan.
            if (!_discounts.isEmpty() && prevPriority > c.priority())
                break;
            if (c.check(_document, item)) {
                c.discountsFor(item, _discounts);
            }
            prevPriority = c.priority();
        }
        
        return !_discounts.isEmpty();
    }

    public void setDocument(ItemsDocument doc) {
        _document = doc;
    }
    
    @Override
    public Value evaluate(DocumentItem item) {
        return isDiscountsExists(item) ? evaluateDiscountValue(item.getCost()) : null;
    }
}
