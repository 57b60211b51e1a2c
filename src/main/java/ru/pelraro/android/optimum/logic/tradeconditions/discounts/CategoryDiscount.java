/*
 * Narrows a discount to products whose categoryId() equals the discount's inherited _id, so it
 * covers one category.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.logic.Product;

public class CategoryDiscount extends Discount
{
	public final static int TYPE_ID = 3;
	
	@Override
	public final boolean isApplicableTo(Product product)
	{
		return product.categoryId() == _id;
	}
}
