/*
 * Base for binders that tie one database column to one member of a mapped class. The column name
 * and the type its value is read as are fixed at construction, and subclasses supply the member's
 * Java type and how a value is stored into an object.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.InvocationTargetException;

public abstract class DataBinder {
    /**
     * Package-private, so subclasses must live in this package.
     */
    DataBinder(String column, Class<?> type) {
        _name = column;
        _type = type;
    }

    public final String name() {
        return _name;
    }

    /**
     * The type used to read the column from a cursor; Materializer compares it with type() to
     * decide whether the value needs a lookup.
     */
    final Class<?> dbType() {
        return _type;
    }
    
    abstract public Class<?> type();
    abstract public void assignValue(Object object, Object value)
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    abstract void doObtain(int index, SQLiteStatement stmt, Object object)
		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
    
    final void obtain(int index, SQLiteStatement statement, Object obj)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {

    }

    private String _name;
    private Class<?> _type;
}
