package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.logic.Product;

public class ItemDiscount extends Discount
{
	public final static int TYPE_ID = 1;

	@Override
	public boolean isApplicableTo(Product product)
	{
		// Matches exactly one product, by its own id.
		return product.id() == _id;
	}
}
