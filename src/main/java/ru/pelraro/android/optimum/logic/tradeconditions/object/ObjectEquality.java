/*
 * Base for yes-or-no conditions that compare one persisted object id with something a document or
 * its item carries. howManyIn turns that answer into a count of 1 or 0.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;

public abstract class ObjectEquality extends Condition {

	public static final int TYPE = 0;  
	
	/**
	 * Persisted from the ObjID column, this is the id that each subclass's check compares against.
	 */
	@DatabaseField(name = "ObjID")
	protected int _objectId;

	@Override
	public boolean equals(Object o) {
		// Equality is by class alone, so two instances with different object ids still compare
		// equal; fullEquals adds the id.
		return o == this || (o != null && o.getClass() == getClass());
	}
	
	public boolean fullEquals(Object o) {
		// The cast runs only after equals has confirmed that o is non-null and of this same class.
		return equals(o) && _objectId == ((ObjectEquality)o)._objectId;
	}

	@Override
	public final boolean isValueCondition() {
		return false;
	}

	@Override
	public double howManyIn(Document doc, DocumentItem item) {
		return check(doc, item) ? 1 : 0;
	}

}
