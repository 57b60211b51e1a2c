/*
 * Holds one row of DS_SalesRulesObjects: an object id with its default, minimum and maximum
 * values, read by column name; rule classes load lists of it or of subclasses such as
 * LayoutStandardValue.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

/**
 * Base object of any rule with nested conditions
 */
@PersistentObject(table = "DS_SalesRulesObjects")
public class ConditionObject {
	
	@DatabaseField(name="ValueDefault")
	protected double _default;
	
	@DatabaseField(name="ValueMin")
	protected double _min;
	
	@DatabaseField(name="ValueMax")
	protected double _max;
	
	@DatabaseField(name="ObjID")
	protected int _id;
	
	public double min() {
		return _min;
	}
	public double max() {
		return _max;
	}
	/**
	 * Returns the ValueDefault column.
	 */
	public double value() {
		return _default;
	}
	public int id() {
		return _id;
	}
}
