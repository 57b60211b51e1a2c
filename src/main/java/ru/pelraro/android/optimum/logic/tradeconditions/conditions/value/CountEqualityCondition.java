/*
 * Counts how many matching document lines still have a positive amount. calcItems adds one amount
 * for each line whose product matches. calcSaleAction then lowers the largest amounts by the
 * action's use count, once for each value condition that has an equal item predicate, and calcSum
 * counts the entries left above zero. The history value comes from HistoryRule.calcHistoryCount
 * and is kept in _historyResult after the first call.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionUsed;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

public class CountEqualityCondition extends ValueCondition {

    public static final int TYPE = 5;

    @Override
    protected void calcItems(ArrayList<Double> dataList, DocumentItemsCollection items) {
        if (items != null) {
            for (DocumentItem item : items) {
                if (match(item.product())) {
                    dataList.add(item.getAmount());
                }
            }
        }
    }

    @Override
    protected void calcSaleAction(@NonNull ArrayList<Double> data, IConditionUsed act) {
        // The ascending sort puts the largest amounts at the end, so the loop below lowers the top
        // count entries.
        Collections.sort(data);
        for (Condition ic : act.getConditions()) {
            if (ic.isValueCondition()) {
                ValueCondition vc = (ValueCondition) ic;
                if (vc.getItemPredicate().equals(getItemPredicate())) {
                    //calc used
                    int load = act.getActionUseCount();
                    if (load > 0) {
                        //valid if load > 0
                        int count = (int) vc.value();
                        // Example: with five amounts and a value of 2, index is 3, so the last two
                        // entries are lowered by load; a value larger than the list size clamps
                        // index to 0, and every entry is lowered.
                        int index = data.size() - count >= 0 ? data.size() - count : 0;
                        for (int i = data.size() - 1; i >= index; i--) {
                            double sum = data.get(i);
                            sum -= load;
                            data.set(i, sum);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected double calcSum(ArrayList<Double> data) {
        int result = 0;
        for (Double d : data) {
            // Example: amounts 1, 3, 5 with a load of 3 on the top two become 1, 0, 2, which gives
            // a count of 2, because zero is not counted.
            if (d > 0) {
                result++;
            }
        }
        return result;
    }

    @Override
    public double getHistoryValue(Document doc) {
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);
            _historyResult = HistoryRule.calcHistoryCount(_typeId, _objectId, doc, getSessionDocumentIds(doc),
                    startDate, isAttributeValue());
        }
        return _historyResult;
    }
}
