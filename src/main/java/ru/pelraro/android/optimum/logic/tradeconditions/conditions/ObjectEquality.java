/*
 * Condition that holds when the subject matches one object id, giving a count of 1 or 0. check is
 * final and flips the result for inverted conditions. Equality by concrete class and object id is
 * what lets Rule group such conditions.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public abstract class ObjectEquality extends Condition {
	
	public final static int TYPE = 0;
	
	@DatabaseField(name = "ObjID") 
	protected int _objectId;
		
	@Override
	public boolean equals(Object o){
		return o != null && o.getClass() == this.getClass() && this._objectId == ((ObjectEquality)o)._objectId;
	};

	@Override
	public double howManyIn(IConditionSubject simpleTrade){
		return checkCondition(simpleTrade) ? 1 : 0;
	}
	
	@Override
	public final boolean check(IConditionSubject simpleTrade){
		boolean result = howManyIn(simpleTrade) > 0;

		if (this.isInverse()){
			result = !result;
		}
		
		return result;
	}
	
	protected abstract boolean checkCondition(IConditionSubject simpleTrade);

    @Override
    public final boolean isValueCondition() {
        return false;
    }
}
