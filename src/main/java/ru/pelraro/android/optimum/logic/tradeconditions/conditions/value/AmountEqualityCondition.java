package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Количество единиц определенного товара или из группы товаров (в единицах 1
 * уровня) определенного типа {равно/больше/меньше/больше либо равно/меньше либо
 * равно} значения.
 * <br/>
 * <br/>
 * ==================================================
 * <br/>
 * <b>Доработка:</b>
 * <br/>
 * <b>Название: </b>объем
 * <br/>
 * <b>Описание: </b>В документе текущий сумма заказа по выбранной номенклатуре
 * в штуках
 * <br/>
 * ==================================================
 */
public final class AmountEqualityCondition extends ValueCondition {

    public static final int TYPE = 4;

    @Override
    public String unit(Context context) {
        // Shown in count units, not money.
        return context.getString(R.string.count_unit);
    }

    @Override
    public double getHistoryValue(Document doc) {
        // History is computed once and cached in _historyResult; later calls return the cached
        // value even if the document changes.
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);
            // Amount is taken at unit level 1, the same level FirstUnitsAmountCondition uses.
            _historyResult = HistoryRule.calcHistoryAmount(_typeId, _objectId, doc, getSessionDocumentIds(doc), 1,
                startDate, isAttributeValue());
        }
        return _historyResult;
    }

    @Override
    protected double getPercentFullness(IConditionSubject subj) {
        double value = valueFor(subj);
        // Ratio of actual to target, capped: 0 when the value exceeds the target, 1 when both are
        // zero, 0 when the target is zero but the value is not. Example: target 8, value 6 gives
        // 0.75.
        return value <= value() ? value() == 0 ? value == 0 ? 1 : 0 : value / value() : 0;
    }
}
