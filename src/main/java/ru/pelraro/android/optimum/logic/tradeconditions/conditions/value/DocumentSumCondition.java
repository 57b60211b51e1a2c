package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Сумма платежа за товары определенного типа {больше/меньше/больше либо
 * равно/меньше либо равно} значения. Оценивается текущий документ.
 * <br/>
 * <br/>
 * ==================================================
 * <br/>
 * <b>Дополнительные требования:</b>
 * <br/>
 * <br/>
 * Рассматривать отгрузки товара в штуках и в 1 ед. уровня, чтоб оценить выполнение условия, например - заказ 10 шт,
 * в кол-во в 1 ед. уровня = 500, рассматривать  500.
 * <br/>
 * ==================================================
 */
public class  DocumentSumCondition extends ValueCondition {

    public static final int TYPE = 1;

    @Override
    protected void calcItems(ArrayList<Double> dataList, DocumentItemsCollection items) {
        Double sum = 0.0;
        if (items != null) {
            for (DocumentItem item : items) {
                if (match(item.product())) {
                    // Entered amount times cost. Example: 10 entered at cost 50 gives 500.
                    sum += item.getEnteredAmount() * item.getCost();
                }
            }
        }
        dataList.add(sum);
    }

    @Override
    public String unit(Context context) {
        return context.getString(R.string.money_unit_rubles);
    }

    @Override
    public boolean isMoneyCondition() {
        // Marks the value as money, matching the rubles unit above.
        return true;
    }

    @Override
    public double getHistoryValue(Document doc) {
        // Computed once and cached; a later document change is not reflected.
        if (_historyResult == null) {
            Date startDate = getHistoryStartDate(doc);
            _historyResult = HistoryRule.calcHistorySum(_typeId, _objectId, doc, getSessionDocumentIds(doc),
                    startDate, isAttributeValue());
        }
        return _historyResult;
    }
}
