/*
 * Base class for trade conditions read from the DS_SalesRulesConditions table. A subclass reports
 * how many times a document covers the condition, and check passes once that count reaches one.
 * Bit flags modify how subclasses evaluate, and falseCondition is a shared instance that never
 * passes.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

@PersistentObject(table="DS_SalesRulesConditions")
public abstract class Condition implements ITradeCondition {
	
	/**
	 * Flag bits 1, 2 and 4 are distinct powers of two, so one int can carry any combination; each
	 * is tested with a bitwise AND.
	 */
	public static final int kAttribute    = 1; 
	public static final int kInversion    = 2; 
	public static final int kZeroEnable   = 4; 
	
	/**
	 * Shared condition that never holds: check is false and howManyIn is 0 for every document and
	 * item.
	 */
	public static Condition falseCondition = new Condition() {
		@Override
		public boolean isValueCondition() {
			return false;
		}
		
		@Override
		public double howManyIn(Document current, DocumentItem currentItem) {
			return 0;
		}
		
		@Override
		public boolean check(Document doc, DocumentItem currentItem) {
			return false;
		}
	};
	/**
	 * A count of 0.5 fails and 1.0 passes, so the document must satisfy the condition at least
	 * once in full.
	 */
	@Override
	public boolean check(Document doc, DocumentItem currentItem) {
		return howManyIn(doc, currentItem) >= 1;
	}
	
	public abstract double howManyIn(Document current, DocumentItem currentItem);
	
	public abstract boolean isValueCondition();
	

}
