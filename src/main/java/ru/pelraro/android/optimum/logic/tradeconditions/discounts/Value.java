/*
 * Binds a discount's min, max and default to a price and reports each one either as money or as
 * percents. Each subclass supplies the two conversions from its own stored unit.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

public abstract class Value implements Comparable<Value>
{

	double _min;
	double _max;
	double _default;
	final double _price;
	
	/**
	 * A null discount leaves all three limits at 0.0.
	 */
	protected Value(Discount discount, double price)
	{
		_price = price;
		
		if (discount != null)
		{
			_min = discount.min();
			_max = discount.max();
			_default = discount.value();
		}
	}
	
	public final double min()
	{
		return toMoney(_min);
	}
	
	public final double max()
	{
		return toMoney(_max);
	}
	
	public final double value()
	{
		return toMoney(_default);
	}
	
	public final double minInPercents()
	{
		return toPercents(_min);
	}
	
	public final double maxInPercents()
	{
		return toPercents(_max);
	}
	
	public double valueInPercents()
	{
		return toPercents(_default);
	}
	
	protected abstract double toMoney(double value);
	protected abstract double toPercents(double value);

	/**
	 * Orders by max() in money, so values of different units compare on one scale; null sorts
	 * below any value.
	 */
	@Override
	public final int compareTo(Value other)
	{
		if (other == null)
			return 1;
		
		double diff = max() - other.max();
		
		if (diff == 0)
			return 0;
		
		return diff > 0 ? 1 : -1;
	}
	
	/**
	 * Accumulates the percent equivalents of other values: adding a 10 percent max and a 50 money
	 * max, both on price 200, gives a max of 35 percent, so max() on a Sum built with price 200
	 * returns 70.
	 */
	public static class Sum extends PercentValue
	{
		public Sum(double value)
		{
			super(value);
		}
		
		public void add(Value v)
		{
			_min += v.minInPercents();
			_max += v.maxInPercents();
			_default += v.valueInPercents();
		}
	}
}
