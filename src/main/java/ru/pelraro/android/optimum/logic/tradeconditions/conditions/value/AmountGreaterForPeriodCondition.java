/*
 * Value condition that limits how much of an object a client may take over a period. The stored
 * history and invoice totals for the client are subtracted from the condition's value, and the
 * amount from calculate must stay below what remains. howManyIn reports 0 within the limit and 1
 * otherwise, and check turns that into a pass flag, flipped when the condition is inverse.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value;

import android.content.Context;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

public final class AmountGreaterForPeriodCondition extends
		ValueCondition
{
	public static final int TYPE = 6;
	
	/**
	 * Needs a subject whose doc() returns a document with a client, because both queries read the
	 * client id from it.
	 */
	@Override
	public double howManyIn(IConditionSubject doc, DocumentItem docItem)
	{
		// Проверяемые данные
		// Сколько было 
		double hist = PersistentFacade.getInstance().get(Double.class, 
				DbOperations.getSoldFromHistory(doc.doc().getClient().id(), _objectId, id())).doubleValue();
		// Сколько уже в накладных
		double invoiceAmount = PersistentFacade.getInstance().get(Double.class, 
				DbOperations.getSoldFromInvoice(doc.doc().getClient().id(), _objectId, id())).doubleValue();
		// Объем по колбеку
		double value = calculate(doc, docItem);		

		// Example: _value 100, history 30 and invoices 20 leave 50; a current value of 40 gives 0,
		// while 50, or any value once the remainder is 0 or less, gives 1.
		double avaibleValue = _value - invoiceAmount - hist;
		boolean ok =  (avaibleValue > 0) && value < avaibleValue;
		
		return ok ? 0 : 1;
	}
	
	/**
	 * Возвращает сумму документа, с учетом condition-а
	 * @param document - документ
	 * @return  сумма документа, с учетом condition-а
	 */
	public double valueFor(ItemsDocument document)
	{
		// Sums entered amount times cost over the matching items; for example, 3 at 10 plus 2 at 5
		// gives 40.
		double result = 0;
		for (DocumentItem item : document.getItems())
		{
			if (match(item.product()))
			{
				double val = item.getEnteredAmount();
				double itemCost = item.getCost();
				result += val * itemCost;
			}
		}
		return result;
	}

	@Override
	public boolean check(IConditionSubject doc, DocumentItem docItem)
	{		
		// True when howManyIn returned 0, meaning the amount fits the remaining limit.
		boolean warn = howManyIn(doc, docItem) != 1;
		boolean result = warn;
		
		if (isInverse())
		{
			result = !warn;
		}
		return result;
	}
		
	@Override
	public boolean isEmulateOr(DocumentItem docItem)
	{
		int condId = id();
		int type = AmountGreaterForPeriodCondition.TYPE;
		
		List<Integer> res = PersistentFacade.getInstance().getCollection(Integer.class, 
				DbOperations.getConditionItemAmount(condId, docItem.getItemId(), type));
		
		double sum = 0;
		// An empty result or a single row yields false. Only with two or more rows is the sum of
		// all of them, the first included, tested for being positive.
		if (res.size() > 0)
		{
			sum += res.get(0).intValue();
			if (res.size() > 1)
			{
				for (int i = 1; i < res.size(); i++)
				{
					sum += res.get(i).intValue();
				}
			}
			else
			{
				return false;
			}
		}
		return sum > 0;
	}
	
	@Override
	public boolean isForceTrue(List<? extends ConditionObject> list)
	{
		// For an inverse condition with a non-empty list, one listed object whose product matches
		// is enough to force true; otherwise the parent's rule applies.
		if (list != null && list.size() > 0 && isInverse()) 
		{
			for (int i = list.size() - 1; i >= 0; i--)
			{
				// Есть один или более товаров - ok
				if (match(new DocumentItem(list.get(i).id()).product())) return true;
			}
			// Все товары не прошли по условию - error
			return false;
		}
		
		return super.isForceTrue(list);
	}

	@Override
	protected String getTextDescriptionSuffix(Context context) {
		return context.getString(R.string.products_period);
	}

	@Override
	protected double getHistoryValue(Document doc) {
		// Contributes no history value; the history total is queried directly in howManyIn.
		return 0;
	}
}
