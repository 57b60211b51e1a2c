/*
 * Narrows a discount to products whose groupId() equals the discount's _id, so it covers one
 * product group.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.logic.Product;

public class GroupDiscount extends Discount
{
	public final static int TYPE_ID = 4;

	@Override
	public boolean isApplicableTo(Product product)
	{
		return product.groupId() == _id;
	}
}
