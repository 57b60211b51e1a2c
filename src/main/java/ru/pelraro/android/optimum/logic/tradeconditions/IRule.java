/*
 * Contract for rules over objects of type T: priority, group, objects, conditions and a document
 * check, plus flag bit constants that QuantitativeRule tests against its Flags field.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.Collection;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;

public interface IRule<T> extends IValue {

	static final int repeatableRule = 2;
	static final int oneConditionSatisfies = 8;
	static final int aloneObjectAvailable = 4;

	/**
	 * Evaluates to 64, that is 256 shifted right by two.
	 */
	static final int group = 256 >> 2;

	public int priority();

	public Collection<T> objects();

	public List<Condition> conditions();

	public int group();

	public boolean check(Document doc);

}
