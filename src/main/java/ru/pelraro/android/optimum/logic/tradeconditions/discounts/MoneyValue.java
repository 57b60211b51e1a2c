/*
 * Value whose stored limits are money amounts, so only the percent view needs converting.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.logic.round.RounderUtils;

class MoneyValue extends Value
{
	public final static int TYPE_ID = 2;
	
	MoneyValue(Discount discount, double price)
	{
		super(discount, price);
	}

	@Override
	protected final double toPercents(double price)
	{
		// Share of the bound price: 50 off a price of 200 gives 25.0 after currency rounding; a
		// zero price gives 0 instead of dividing by zero.
		return _price != 0 ? RounderUtils.roundCurrency((price * 100) / _price) : 0d;
	}

	@Override
	protected final double toMoney(double price)
	{
		return price;
	}
	
}
