/*
 * Checks a document against the restriction rules stored for its type. create loads the rules and
 * returns null when there are none, so callers treat null as no constraint. check throws
 * DocumentRestrictionException at the first failing value condition in any rule whose own check
 * passes for the document.
 */
package ru.pelraro.android.optimum.logic;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.DocumentRestrictionException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * (ru) Проверка документа на ограничения, заданные правилами для его типа
 */
public final class Restrictions implements IConstraint 
{
	private final List<RestrictionRule> _rules;

	private Restrictions(List<RestrictionRule> rules) 
	{
		_rules = rules;
	}

	public static IConstraint create(Document doc) 
	{
		// получаем список ограничений
		List<RestrictionRule> rules = 
				PersistentFacade.getInstance().getCollection(
						RestrictionRule.class, 
						DbOperations.getRestrictionRules(doc.getType()));
		
		if (rules.isEmpty()) 
		{
			return null;
		}
		
		return new Restrictions(rules);
	}

	@Override
	public void check(Document doc) throws BusinessLogicException 
	{
		// Rules are tried in list order, and the first failure stops the whole check.
		for (RestrictionRule rule : _rules) 
		{
			if (rule.check(doc)) 
			{
				List<Condition> conds = rule.conditions();
				
				// проверяются только условия-значения с конца списка
				for (int index = conds.size() - 1; index >= 0; --index) 
				{
					Condition cond = conds.get(index);
					// The first non-value condition ends the scan. For example, with conditions
					// [A, B, C] where only B and C are value conditions, C and then B are checked,
					// and A stops the loop.
					if (!cond.isValueCondition()) 
					{
						break;
					}
					
					// проверка соответствия значений условию
					if (!cond.check(new ConditionSubject(doc)))
					{
						// The cast holds because only value conditions reach this point.
						throw new DocumentRestrictionException(doc,	rule, (ValueCondition) cond);
					}
				}
			}
		}
	}
}
