/*
 * Adds up the entered amounts of items, converted to a chosen unit level, over one document or
 * over every ItemsDocument in its session. Subclasses choose which items count through match().
 */
package ru.pelraro.android.optimum.logic.tradeconditions.amount;

import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;

abstract class AmountCondition extends ValueCondition
{
	/**
	 * When there is a session, doc itself counts only if the session yields it, and documents that
	 * are not ItemsDocument are skipped.
	 */
	final double calculate(ItemsDocument doc, int levelId)
	{
		double sum = 0;
		if (doc.session() == null)
			sum += calcSum(doc, levelId);
		else
		{
			for (Document d : doc.session())
			{
				if (d instanceof ItemsDocument)
				{
					ItemsDocument i = (ItemsDocument) d;
					sum += calcSum(i, levelId);
				}
			}
		}
		
		return sum;
	}
	
	private double calcSum(ItemsDocument doc, int levelId)
	{
		double sum = 0;
		for (DocumentItem di : doc.getItems())
		{
			if (match(di))
			{
				ProductUnits units = di.product().units();
				if (units != null)
				{
					Unit u = units.getSafeUnitByLevel(levelId);
					if (u != null)
					{
						// The amount is divided by the unit rate, so 24 entered at rate 12 adds 2.
						// Items with no units, or no unit at that level, add nothing.
						sum += (di.getEnteredAmount() / u.rate());
					}
				}
			}
		}
		
		return sum;
	}
}
