/*
 * Value condition that allows a discount only while the amount the client already used, read from
 * storage, is below the condition's value. howManyIn returns 1 while some allowance remains and 0
 * otherwise, and check passes exactly on 1 without consulting the inverse flag.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import android.content.Context;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

public final class AmountLowerForDiscountCondition extends ValueCondition
{
	public static final int TYPE = 7;

	@Override
	public double howManyIn(IConditionSubject doc, DocumentItem docItem)
	{
        // Проверяемые данные
        // Сколько использовано в предыдущих заказах
        double alreadyUsed = PersistentFacade.getInstance().get(Double.class, 
                DbOperations.getDiscountUsed(doc.doc().getClient().id(), _objectId, id())).doubleValue();
        
        // Example: _value 10 with 4 used leaves 6 and gives 1; 10 or more used gives 0. The
        // current item's amount plays no part, and doc() must return a document with a client.
        double canUse = _value - alreadyUsed;    
        boolean ok = canUse > 0;

		return ok ? 1 : 0;
	}
	
	@Override
	public boolean check(IConditionSubject doc, DocumentItem docItem)
	{		
	    return howManyIn(doc, docItem) == 1;
	}

	@Override
	protected String getTextDescriptionSuffix(Context context) {
		return context.getString(R.string.products_period_discount);
	}
	
    @Override
    protected String getTextDescriptionSign()
    {
        return "<";
    }

	@Override
	protected double getHistoryValue(Document doc) {
		return 0;
	}
}
