/*
 * Maps rows of a table holding several subtypes of T. A type code column picks which class to
 * create, and binders built from the base class then fill the new object column by column. The
 * concrete mapper lists the subtypes in its PersistentHierarchy annotation, and each is registered
 * in a ClassFactory under its static type code.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

/**
 * Common case for hierarchy object mapping.
 * This is a most specific implementation, so subclass should 
 * be annotated with {@link PersistentHierarchy}.  
 * @param <T> - base class of hierarchy
 */
public class HierarchyMapper<T> extends DbMapper<T> {
	
    public HierarchyMapper(String typeCodeColumnName) 
    		throws SecurityException, NoSuchMethodException, 
    		InvalidClassException, IllegalArgumentException, 
    		NoSuchFieldException, IllegalAccessException 
    {
        // Uses ClassFactory.TYPECODE_CONSTANT as the name of each subtype's static code field.
        this(typeCodeColumnName, ClassFactory.TYPECODE_CONSTANT);
    }
    
    
    @SuppressWarnings("unchecked")
    public HierarchyMapper(String typeCodeColumnName, String typeCodeConstantName) 
    		throws SecurityException, NoSuchMethodException, 
    		InvalidClassException, IllegalArgumentException, 
    		NoSuchFieldException, IllegalAccessException 
    {
        _typeCodeColumn = typeCodeColumnName;
       
		// T is resolved from this mapper's generic parameter, and the factory must exist before
		// registerHierarchyTypes runs.
		final Class<T> baseClass = (Class<T>) ReflectionUtils.getGenericParameterClass(this);
		_binders = ReflectionUtils.mapClass(baseClass, null);
		_factory = new ClassFactory<T>(typeCodeConstantName, 5);
        
		registerHierarchyTypes(baseClass);
    }

    @Override
    public T fetchObject(Cursor c, SQLiteDatabase db) {
        // For example, a row whose type code column holds 2 becomes an instance of the class
        // registered with code 2; an unknown code logs a warning and returns null, which
        // DbMapper's list get skips.
        int typeId = DbHelper.intValueOf(c, _typeCodeColumn);
        T p = _factory.create(typeId);
        if (p != null) {
            try {                
                for (DataBinder b : _binders) {
                    try {
                        // Values are assigned exactly as read, with no lookup for differing types;
                        // a failing column is logged and the rest are still filled.
                        Object o = DbHelper.valueOf(c, b.name(), b.dbType());
                        b.assignValue(p, o);
                    }
                    catch (Exception ex) {
                    	Logger.warn(getClass().getName(), 
                    			"Data didn't assigned for " 
                    					+ p.getClass().toString() 
                    					+ " - column " 
                    					+ b.name(), ex);
                    }
                }
            }
            catch (IllegalArgumentException ex) {
            }
        }
        else {
        	Logger.warn(getClass().getName(), "Unknown class typecode = %d", typeId);
        }

        return p;
    }
    
    @Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object key) {
		return null;
	}

	private void registerHierarchyTypes(Class<T> clazz) 
			throws InvalidClassException, SecurityException, 
			IllegalArgumentException, NoSuchFieldException, 
			IllegalAccessException, NoSuchMethodException 
	{
		// Read from the runtime class, so the annotation must sit on the concrete mapper;
		// asSubclass throws ClassCastException for a listed type outside T.
		final PersistentHierarchy desc = getClass().getAnnotation(PersistentHierarchy.class);
		if (desc == null)
			throw new IllegalArgumentException("Missing PersistentMapper annotation for " + getClass().getName());
		
		for (Class<?> cls : desc.types()) {
			_factory.register(cls.asSubclass(clazz));
		}
	}
	
	private final ClassFactory<T> _factory;
    private final DataBinder[] _binders;
    private final String _typeCodeColumn;
}
