/*
 * Discount rule that groups nested rules. The first check loads the group's member rules from the
 * database by this rule's id and wraps them in a DiscountEvaluator, which is then reused. check
 * always passes and hands the document to the evaluator, so discountsFor must come after it.
 * discountsFor adds one discount that carries this rule's flags and the evaluator's chosen value,
 * or adds nothing when no nested discount applies.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import java.util.List;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

public final class DiscountRulesGroup extends DiscountRule {
    public static final int TYPE = 64;
    private DiscountEvaluator _evaluator;

    @Override
    protected List<Discount> getConditionObjects(int id) {
        return null;
    }

    @Override
    protected List<Condition> getConditions(int id) {
        return null;
    }

    @Override
    public boolean check(Document doc, DocumentItem item) {
        if (_evaluator == null) {
            List<DiscountRule> conditions = PersistentFacade.getInstance().getCollection(DiscountRule.class,
                    DbOperations.getDiscountGroupConditions(super.id()));
            _evaluator = new DiscountEvaluator(conditions);
        }

        _evaluator.setDocument((ItemsDocument) doc);
        return true;
    }

    @Override
    public void discountsFor(DocumentItem item, List<Discount> discounts) {
        if (_evaluator != null) {
            Value v = _evaluator.evaluate(item);
            if (v != null)
                discounts.add(Discount.clone(_flags, v));
        }
    }

}
