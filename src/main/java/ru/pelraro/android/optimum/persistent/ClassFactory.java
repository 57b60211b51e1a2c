/*
 * Creates instances of subtypes of T from an integer type code. register reads each class's static
 * int code field, by the name given at construction, and stores the class's public no-argument
 * constructor under that code. create looks the code up and invokes the stored constructor.
 */
package ru.pelraro.android.optimum.persistent;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassFactory<T> {

	/**
	 * Default name of the static type code field, used by HierarchyMapper's shorter constructor.
	 */
	public static final String TYPECODE_CONSTANT = "TYPE_ID";
	
    private SparseArray<Constructor<? extends T>> _constructors;
    private final String _typeCodeFieldName;

    public ClassFactory(String typeCodeFieldName, int capacity) {
        _constructors = new SparseArray<Constructor<? extends T>>(capacity);
        _typeCodeFieldName = typeCodeFieldName;
    }

    public final void register(Class<? extends T> cls) {
        try {
            int code = ReflectionUtils.getStaticFieldIntValue(cls,
					_typeCodeFieldName);
            // getConstructor finds only a public no-argument constructor, and registering a second
            // class with the same code replaces the first. Each reflective failure is rethrown
            // unchecked, so a bad class fails at registration rather than at create.
            _constructors.put(code, cls.getConstructor());
        } catch (SecurityException ex) {
            throw new RuntimeException("Something strange in your neighborhood", ex);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException("No default constructor", ex);
        } catch (IllegalArgumentException ex) {
            throw new RuntimeException("Argument type mismatch", ex);
        } catch (NoSuchFieldException ex) {
            throw new RuntimeException("Type code field isn't present", ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException("Default constructor must be public", ex);
        }
    }

    public final T create(int typeCode) {
        T result = null;
        // Returns null for an unregistered code; IllegalArgument, Instantiation and
        // InvocationTarget failures also leave null, while IllegalAccessException is rethrown.
        Constructor<? extends T> ctor = _constructors.get(typeCode);
        if (ctor != null) {
            try {
                result = ctor.newInstance();
            } catch (IllegalArgumentException e) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Default constructor must be public", e);
            } catch (InvocationTargetException e) {                
            }
        }

        return result;
    }
}
