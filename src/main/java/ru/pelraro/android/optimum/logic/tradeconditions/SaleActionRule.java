/*
 * A sale action rule whose check passes when repeats remain and the document holds the action at
 * least once. Repeats left are the repeat count minus uses, or unlimited when no count is set, and
 * multiplicity caps the hit count by that number. Using or viewing the action marks the rule
 * changed so its state can be saved. Equality and hashing go by the rule id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

@PersistentObject(table = "DS_SalesRules")
public final class SaleActionRule extends QuantitativeRule<SaleActionObject> implements IChangeable {
	public static final int TYPE_ID = 40000073;
	
	@DatabaseField(name="UseCount")
	private int _useCount;
	
	@DatabaseField(name="Comment")
	private String _name;
	
	@DatabaseField(name="IsNew")
	private int _isNew;

	@DatabaseField(name="RepeatCount")
	private int _repeatCount;

	@DatabaseField(name="GroupID")
	private int _groupId;
	
	@DatabaseField(name="GroupPriority")
	private int _groupPriority;

	private boolean _isChanged = false;	
	
	@Override
	protected List<SaleActionObject> getConditionObjects(int ruleId) {
		return PersistentFacade.getInstance().getCollection(SaleActionObject.class, 
				DbOperations.getSaleActionObjects(ruleId));
	}	
	
	@Override
	public boolean check(Document clientDoc) {
		return calcMultiplicity(clientDoc) > 0;
	}

	private int calcMultiplicity(Document clientDoc) {
		int count = 0;
		// With no repeats left, the document is not examined and the count is 0.
		if (allowableRepeatCount() > 0) {
			count = howManyIn(clientDoc);
		}
		return count;
	}
	
	/**
	 * Example: repeat 3 with 1 use gives 2; with 5 uses it gives 0; repeat 0 gives
	 * Integer.MAX_VALUE.
	 */
	private final int allowableRepeatCount() {
		if (_repeatCount > 0) {
			return Math.max(0, _repeatCount - _useCount);
		}
		return Integer.MAX_VALUE;
	}	
	
	@Override
	public String name() {
		return _name;
	}
	
	@Override
	public int group() {
		return _groupId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Compares hash codes, which hashCode sets to id(), so rules with the same id are equal.
		return o != null && this.hashCode() == o.hashCode();
	}

	@Override
	public int hashCode() {
		return id();
	}
	
	@Override
	public String toString() {
		return name();
	}	
	
	public int multiplicity(Document clientDoc) {
		// Example: the document holds the action 5 times and 2 repeats remain, so the result is 2.
		return Math.min(calcMultiplicity(clientDoc), allowableRepeatCount());
	}	
	
	public int useCount() {
		return _useCount;
	}
	
	public void use(int acceptCount) {
		_useCount += acceptCount;
		_isChanged = true;
	}
	
	public boolean isNew() {
		return _isNew > 0;
	}
	
	public void setViewMark() {
		_isNew = 0;
		_isChanged = true;
	}	
	
	@Override
	public boolean isChanged() {
		return _isChanged;
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}
	
	public int groupPriority() {
		return _groupPriority;
	}
}
