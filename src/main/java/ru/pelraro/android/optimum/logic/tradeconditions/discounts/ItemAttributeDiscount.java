/*
 * Narrows a discount to products that carry an attribute value whose id equals the discount's _id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Product;

public class ItemAttributeDiscount extends Discount
{
	public final static int TYPE_ID = 5;

	@Override
	public boolean isApplicableTo(Product product)
	{
		// Linear scan over the product's attributes that stops at the first matching value id; a
		// product with no attributes never matches.
		for (Map.Entry<AttributeKey, AttributeValue> e : product.attributes())
		{
			if (e.getValue().id() == _id)
			{
				return true;
			}
		}
		return false;
	}
}
