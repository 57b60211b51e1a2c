/*
 * Checks a numeric attribute value against the conditions that apply to a given product tree item
 * and returns the violation message, or null when the value passes. The conditions are built
 * lazily and cached per attribute id and then per node guid, so repeated checks for the same pair
 * reuse one AttrConditions.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import ru.pelraro.android.optimum.logic.exception.AttrConditionException;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class AttributeValuesValidator
{
	private SparseArray<SparseArray<AttrConditions>> _cache;
	
	public String validate(Attribute attribute, ProductTreeItem object,
			AttributeValue value)
	{
		String message = null;
		// Null values and non-numeric attributes are never checked and always give null.
		if (value != null && (attribute.isInteger() || attribute.isFloat()))
		{
			try
			{
				AttrConditions ac = getCondition(attribute, object);
				ac.check(value.getDouble());
			}
			catch(AttrConditionException e)
			{
				// The check reports a violation only by throwing; its message becomes the result.
				message = e.getMessage();
			}
		}
		return message;
	}

	private AttrConditions getCondition(Attribute attribute, ProductTreeItem object)
	{
		// The cache is created on first use; its entries are never evicted for the validator's
		// lifetime.
		if (_cache == null)
			_cache = new SparseArray<SparseArray<AttrConditions>>(3);
		SparseArray<AttrConditions> conditions = _cache.get(attribute.id());
		if (conditions == null)
		{
			conditions = new SparseArray<AttrConditions>();
			_cache.put(attribute.id(), conditions);
		}
		AttrConditions condition = conditions.get(object.node().guid());
		if (condition == null)
		{
			condition = new AttrConditions(attribute, object);
			conditions.put(object.node().guid(), condition);
		}
		return condition;
	}
}
