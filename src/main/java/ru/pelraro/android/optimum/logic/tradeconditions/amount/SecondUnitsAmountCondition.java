/*
 * Amount condition measured in second units. It mirrors the first-unit version, but both the
 * current total and the history amount use position 2. The base class compares their sum with the
 * threshold, and the history part is cached after the first computation.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.amount;

import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;

public final class SecondUnitsAmountCondition extends ValueCondition {
    public static final int TYPE = 3;

    @Override
    public String unit() {
        return LogicService.getContext().getString(R.string.count_second_unit);
    }

    @Override
    public double valueFor(Document current) {
        double currentResult;
        double historyResult;

        // Position 2 selects second units, which matches the count_second_unit label returned by
        // unit.
        currentResult = calculate(current, 2);
        historyResult = getHistoryValue(current);

        return currentResult + historyResult;
    }

    @Override
    public double getHistoryValue(Document doc) {

        // The history amount uses position 2 so that it adds up the same unit as the current
        // total. After the first call it stays cached in _historyResult.
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);

            _historyResult = HistoryRule.calcHistoryAmount(_typeId, _objectId, doc,
                    getSessionDocumentIds(doc), 2, startDate,
                    getItemPredicate().isByAttribute());

        }
        return _historyResult;
    }
}
