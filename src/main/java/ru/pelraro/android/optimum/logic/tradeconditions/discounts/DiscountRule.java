/*
 * Loads a discount rule's conditions and discount rows from the database through PersistentFacade,
 * keyed by refId. It then picks out the discounts that cover a document item's product. Grouping
 * fields are read from columns and exposed as they are. A rule already marked as evaluated passes
 * check without running its conditions again.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.discounts;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.QuantitativeRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;

public class DiscountRule extends QuantitativeRule<Discount>
{
	@DatabaseField(name="Comment")
	private String _name;
	
	@DatabaseField(name="GroupID")
	private int _groupId;
	
	@DatabaseField(name="GroupFlags")
	private int _groupFlags;

	@DatabaseField(name="GroupPriority")
	private int _groupPriority;

	boolean _isEvaluated;
	
    
    public static final int TYPE = 0;
    public static final int TYPE_ID = 40000071;   
    public static final int AMOUNT_DISCOUNT_TYPE = 3;
    
	@Override
	protected List<Condition> getConditions(int refId)
	{
		return PersistentFacade.getInstance().getCollection(
				Condition.class, DbOperations.getDiscountConditions(refId));
	}

	@Override
	protected List<Discount> getConditionObjects(int refId)
	{
		return PersistentFacade.getInstance().getCollection(
				Discount.class, DbOperations.getDiscountValues(refId));
	}
	
	/**
	 * Appends and never clears: each discount from objects() whose isApplicableTo accepts the
	 * item's product is added to out in stored order, so callers can gather discounts from several
	 * rules into one list.
	 */
	public void discountsFor(DocumentItem item, List<Discount> out)
	{
		for (Discount o: objects())
		{
			if (o.isApplicableTo(item.product()))
			{
				out.add(o);
			}
		}
	}
	
	@Override
	public boolean check(Document document)
	{
		// Returns true at once when the Evaluated column was 1 or more, skipping the conditions
		// that super.check would test.
		if (_isEvaluated)
			return true;
		
		return super.check(document);
	}

	
	@Override
	public String name()
	{
		return _name;
	}
	
	@Override
	public int group()
	{
		return _groupId;
	}

	public int groupPriority()
	{
		return _groupPriority;
	}

	public int groupFlags()
	{
		return _groupFlags;
	}
	
	/**
	 * Mapped to the Evaluated column by its annotation; any value of 1 or more counts as
	 * evaluated, while 0 or a negative value does not.
	 */
	@PersistentObjectMethod (column="Evaluated", type=Integer.class)
	private void setEvaluated(int value)
	{
		_isEvaluated = value>=1;
	}
	
}
