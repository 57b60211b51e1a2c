/*
 * Creates objects through a public no-argument constructor and fills them column by column through
 * DataBinders, from either ContentValues or a cursor row. Construction and per-column failures are
 * logged, not thrown: a failed constructor yields null, and a failed column leaves that member as
 * constructed.
 */
package ru.pelraro.android.optimum.persistent;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.InvalidClassException;
import java.lang.reflect.Constructor;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;

public class Materializer {
	
    public Materializer(Class<?> cls) 
    		throws SecurityException, NoSuchMethodException, InvalidClassException 
    {
        // getConstructor accepts only a public no-argument constructor; the binders come from
        // ReflectionUtils.mapClass for the class.
        this(cls.getConstructor(), ReflectionUtils.mapClass(cls, null));
    }

	public Materializer(Constructor<?> ctor, DataBinder[] b) 
    		throws SecurityException, NoSuchMethodException, InvalidClassException 
    {
        _constructor = ctor;
        _binders = b;
    }

	@SuppressWarnings({ "unchecked" })
	public <T> T materializeInstance() {
        T object = null;
        try {
            object = (T) _constructor.newInstance();
        } 
        catch (Exception ex) {
            Logger.warn(TAG, 
            		"Can't instantiate object by calling " 
            	    + _constructor.getName(), ex);
        }
        return object;
    }
	
	@SuppressWarnings("unchecked")
	public <T> T materializeInstance(ContentValues values) {
		T object = materializeInstance();
		
		if (object != null) {
			for (DataBinder b : _binders) {
				try {
					// Absent or null entries are skipped, so those members keep their constructed
					// values.
					Object value = values.get(b.name());
					if (value != null) 
						b.assignValue(object, value);
				} 
				catch (Exception ex) {
					Logger.warn(TAG, 
							"Data didn't assigned for "
									+ object.getClass().toString()
									+ " - column "
									+ b.name(), ex);
				}
			}
		}
		
		return (T)object;
	}
	
	@SuppressWarnings("unchecked")
    public <T> T materializeInstance(Cursor c) {
        T object = materializeInstance();
        if (object != null) {
            for (DataBinder b : _binders) {
                try {
                    Object value = DbHelper.valueOf(c, b.name(), b.dbType());
                    // When both types match, the value is assigned as read. Otherwise the column
                    // value goes with the member's type to PersistentFacade, and the returned
                    // object is assigned, or nothing when it returns null. For example, an Integer
                    // column bound to a member of a mapped class type gets the object
                    // PersistentFacade finds for that integer.
                    if (b.type() == b.dbType())
                    	b.assignValue(object, value);
                    else {
                    	Object t = PersistentFacade.getInstance().get(b.type(), value);
                    	if (t != null)
                    		b.assignValue(object, t);
                    }
                } 
                catch (Exception ex) {
                	Logger.warn(TAG, 
                			"Data didn't assigned for "
        							+ object.getClass().toString()
        							+ " - column "
        							+ b.name(), ex);
                }
            }
        }
        return object;
    }

    private final Constructor<?> _constructor;
    private final DataBinder[] _binders;

    private static final String TAG = "Materializer";
}
