/*
 * Base for print-form types and kinds stored in one table. Each has an integer id from
 * ConditionObject and a name read from the PropertyName column, and that name is also its string
 * form.
 */
package ru.pelraro.android.optimum.core.print.printform.printforms;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;

@PersistentObject(table = "DS_SalesRulesObjects")
public abstract class PrintFormProperty extends ConditionObject implements IValue {
    @DatabaseField(name = "PropertyName")
    private String _propertyName;

    protected PrintFormProperty(int id, String propertyName) {
        _id = id;
        _propertyName = propertyName;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The class must match exactly, so a type and a kind with the same id are not equal, even
        // though their hash codes match.
        if ((o == null) || (o.getClass() != getClass())) { 
            return false;
        }
        PrintFormProperty other = (PrintFormProperty) o;
        return ((other._id == _id));
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public String name() {
        return _propertyName;
    }
}
