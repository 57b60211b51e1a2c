package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Сумма единиц определенного товара или из группы товаров (в единицах 1
 * уровня) определенного типа {больше/меньше/больше либо равно/меньше либо
 * равно} значения. Оценивается текущий документ.
 * <br/>
 * <br/>
 * ==================================================
 * <br/>
 * <b>Доработка:</b>
 * <br/>
 * <b>Название: </b>объем 
 * <br/>
 * <b>Описание: </b>В документе текущий сумма заказа по выбранной номенклатуре 
 * в единицах первого уровня.
 * <br/>
 * ==================================================
 */
public final class FirstUnitsAmountCondition extends ValueCondition {

    /**
     * No calcItems override here, so the base ValueCondition collects the data.
     */
    public static final int TYPE = 2;

    @Override
    public String unit(Context context) {
        return context.getString(R.string.count_unit);
    }

    @Override
    public double getHistoryValue(Document doc) {
        // Cached after the first call.
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);
            // Unit level 1 is passed, so history is counted in first-level units.
            _historyResult = HistoryRule.calcHistoryAmount(_typeId, _objectId, doc, getSessionDocumentIds(doc), 1,
                    startDate, isAttributeValue());
        }
        return _historyResult;
    }
}
