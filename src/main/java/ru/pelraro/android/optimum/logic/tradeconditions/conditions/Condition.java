/*
 * Abstract persisted rule condition. Subclasses count how many times the subject meets it, and
 * check passes when that count is at least 1. Bits of the Flags column mark inversion, acceptance
 * of a zero value, and matching by attribute.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions;

import android.content.Context;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_SalesRulesConditions")
public abstract class Condition {

	@DatabaseField(name = "Flags")
	protected int _flags;
	
	final public static int kAttribute = 0x01; // показывает, что по атрибутам, иначе Обьектам
	final public static int kInversion = 0x02;
	final public static int kZeroEnable = 0x04;
	final private static class AllwaysFalse extends Condition {
		public double howManyIn(IConditionSubject simpleTrade){return 0;}
        @Override
        public boolean isValueCondition() {
                return false;
        }		
	};
	/**
	 * A shared condition whose count is always 0, so its check always fails.
	 */
	public static Condition falseCondition = new AllwaysFalse();
		
	abstract public double howManyIn(IConditionSubject simpleTrade);	
	
	public boolean check(IConditionSubject simpleTrade) {
		return howManyIn(simpleTrade) >= 1;
	}
	
	final public boolean isInverse() {
		return (_flags & kInversion) > 0;
	}

	final public boolean isZeroEnable() {
		return (_flags & kZeroEnable) > 0;
	}
	
	final public boolean isAttributeValue() {
		return (_flags & kAttribute) > 0;
	}

    /**
     * The rule check loops skip conditions that return true here.
     */
    public abstract boolean isValueCondition();

	/**
	 * Text of the condition for the user, or null when the condition has none to show.
	 */
	public String getTextDescription(Context context) {
		return null;
	}
}
