/*
 * Condition that holds only when the combined amount exactly equals the threshold. It sums
 * first-unit quantities from the current document with a cached history amount taken from the
 * history start date onward. howManyIn reports 1 or 0, and check inverts that result when the
 * inversion flag is set.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.amount;

import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;

public final class AmountEqualityCondition extends ValueCondition {
    public static final int TYPE = 4;

    @Override
    public double howManyIn(Document current, DocumentItem currentItem) {
        // This uses exact double equality. With _value 10, a total of 10.0 gives 1, while 9.5 or
        // 10.5 gives 0.
        return valueFor(current) == _value ? 1 : 0;
    }

    @Override
    public double valueFor(Document current) {
        double currentResult;
        double historyResult;

        currentResult = calculate(current, 1);
        historyResult = getHistoryValue(current);

        return currentResult + historyResult;
    }

    /**
     * Для проверки на равенство важно только, равно ли итоговое значение заданному или нет
     */
    @Override
    public boolean check(Document doc, DocumentItem item) {
        // The ratio logic of the base class is bypassed here. Since howManyIn is only 0 or 1,
        // inversion simply negates the result.
        boolean check = (howManyIn(doc, item) == 1);

        if (isInverse()) {
            check = !check;
        }

        return check;
    }

    @Override
    public String unit() {
        return LogicService.getContext().getString(R.string.count_unit);
    }

    @Override
    public double getHistoryValue(Document doc) {

        // The history amount is computed on the first call only, using position 1 and the
        // attribute mode of the predicate. Later calls return the cached value even for a
        // different document.
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);

            _historyResult = HistoryRule.calcHistoryAmount(_typeId, _objectId, doc,
                    getSessionDocumentIds(doc), 1, startDate,
                    getItemPredicate().isByAttribute());

        }
        return _historyResult;
    }
}
