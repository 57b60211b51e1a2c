/*
 * Column binder that reads and writes a Java field directly through reflection; the field's
 * declared type is its Java type and its name is its string form.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

final class FieldDataBinder extends DataBinder {

    FieldDataBinder(String column, Class<?> type, Field field) {
        super(column, type);
        _field = field;
    }
    
    @Override
    public Class<?> type() {
    	return _field.getType();
    }

    @Override
    public void assignValue(Object object, Object value)
    	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        // Made accessible on every call so private fields can be set; the value must fit the
        // field's type, or Field.set throws IllegalArgumentException.
        _field.setAccessible(true);
        _field.set(object, value);
    }

	@Override
	void doObtain(int index, SQLiteStatement statement, Object object)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
        _field.setAccessible(true);
        _field.get(object);
	}

    private final Field _field;
    
    @Override
    public String toString() {
    	return _field.getName();
    }
}
