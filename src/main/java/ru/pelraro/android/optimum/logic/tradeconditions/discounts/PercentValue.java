/*
 * Value whose stored limits are percents of the bound price.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

class PercentValue extends Value
{
	public final static int TYPE_ID = 1;

	/**
	 * Leaves all limits at zero; Value.Sum starts from here and adds to them.
	 */
	PercentValue(double price)
	{
		super(null, price);
	}
	
	PercentValue(Discount discount, double price)
	{
		super(discount, price);
	}

	@Override
	protected double toMoney(double percent)
	{
		// Percent of the bound price: 10 on a price of 200 gives 20.
		return _price * percent / 100;
	}

	@Override
	protected double toPercents(double percent)
	{
		return percent;
	}
}
