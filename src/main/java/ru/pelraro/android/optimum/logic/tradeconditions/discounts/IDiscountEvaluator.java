/*
 * Declares a single step that computes the discount Value for one document item.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public interface IDiscountEvaluator
{
	Value evaluate(DocumentItem item);
}
