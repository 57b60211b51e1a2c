/*
 * Holds one stored discount row: a flags bit mask, a value type and an object dictionary, with its
 * limits kept by the ConditionObject base. value(price) binds it to a price as a MoneyValue or
 * PercentValue. isApplicableTo decides which products it covers; subclasses narrow it, and the
 * base version covers every product.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;

public class Discount extends ConditionObject
{
	@DatabaseField(name = "Flags")
	private int _flag;

	@DatabaseField(name = "ValueTypeID")
	private int _type;

	@DatabaseField(name = "ObjDictID")
	private int _typeId;

	/**
	 * Bits of _flag: for example flags 3 sets summable and repeatable but leaves the limit bit 16
	 * clear.
	 */
	private final static int kSummable = 1;
	private final static int kRepeatable = 2;
	private final static int kDiscountLimit = 16;

	public final static int TYPE_ID = -1;

	/**
	 * Builds a fresh discount from a computed Value, copying the raw limits unconverted. The type
	 * is chosen by class, so a Value.Sum counts as percent; any other class leaves _type at 0, and
	 * value() then returns null. _typeId stays unset.
	 */
	public static Discount clone(int flags, Value value)
	{
		Discount newDisc = new Discount();

		newDisc._flag = flags;
		newDisc._default = value._default;
		newDisc._min = value._min;
		newDisc._max = value._max;

		if (value instanceof MoneyValue)
			newDisc._type = MoneyValue.TYPE_ID;
		else if (value instanceof PercentValue)
			newDisc._type = PercentValue.TYPE_ID;

		return newDisc;
	}
	
	/**
	 * Dictionary of the discount object (1 product, 3 category, 4 group, 5 attribute value).
	 */
	public int getTypeId()
	{
		return _typeId;
	}

	/**
	 * Value type: 1 percent, 2 money.
	 */
	public int getType()
	{
		return _type;
	}

	public final boolean isSummable()
	{
		return (_flag & kSummable) > 0;
	}
	
	public final boolean isRepeatable()
	{
		return (_flag & kRepeatable) > 0;
	}
	
	public final boolean isDiscountLimit()
	{
		return (_flag & kDiscountLimit) > 0;
	}

	public Value value(double price)
	{
		Value val = null;
		
		// Only type 2 (money) and type 1 (percent) produce a Value; any other type yields null.
		switch (_type)
		{
		case MoneyValue.TYPE_ID:
			val = new MoneyValue(this, price);
			break;
			
		case PercentValue.TYPE_ID:
			val = new PercentValue(this, price);
			break;
		}
		
		return val;
	}
	
	public boolean isApplicableTo(Product product)
	{
		return true;
	}
}
