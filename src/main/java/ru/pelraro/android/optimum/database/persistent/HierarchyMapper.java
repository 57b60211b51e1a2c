/*
 * Builds objects of a class hierarchy from a cursor row. It reads an integer type code from a
 * configured column, asks a ClassFactory for an instance of the class registered for that code,
 * then fills it with binders mapped once from the generic parameter class. The constructor
 * registers each class listed in the PersistentHierarchy annotation on the mapper's own runtime
 * class, and construction fails without that annotation.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.Logger;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;

/**
 * Маппер для иерархии классов<br>
 * класс объекта выбирается по коду типа из колонки БД<br>
 * список классов иерархии задаётся аннотацией {@link PersistentHierarchy}
 */
public class HierarchyMapper<T> extends DbMapper<T> {

	/**
	 * Column whose integer value picks the concrete class to instantiate for a row.
	 */
	private final String _typeCodeColumn;
	/**
	 * Mapped once from the base class T and applied to every instance, whatever subclass the
	 * factory returns.
	 */
	private final DataBinder[] _binders;
	private final ClassFactory<T> _factory;

	public HierarchyMapper(String typeCodeColumn)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException, IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException {
		// Uses "TYPE_ID" as the key field name handed to the class factory.
		this(typeCodeColumn, "TYPE_ID");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public HierarchyMapper(String typeCodeColumn, String keyFieldName)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException, IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException {

		_typeCodeColumn = typeCodeColumn;
		Class clazz = ReflectionUtils.getGenericParameterClass(this);
		_binders = ReflectionUtils.mapClass(clazz, null);
		_factory = new ClassFactory<T>(keyFieldName, 5);

		// Must run after _factory is assigned, because registration calls _factory.register.
		registerHierarchyTypes(clazz);
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object key) {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T fetchObject(Cursor cursor, SQLiteDatabase db) {

		// The type code is read first because it decides which class is created.
		int typeCode = DbHelper.intValueOf(cursor, _typeCodeColumn);
		T object = _factory.create(typeCode);
		// A null from the factory means the code is not registered; that is logged and null is
		// returned.
		if (object != null) {

			try {
				for (DataBinder binder : _binders) {
					// Each binder has its own try, so one failing column is logged and the
					// remaining columns are still assigned.
					try {
						binder.assignValue(object, DbHelper.valueOf(cursor,
								binder.name(), binder.dbType()));
					} catch (Exception e) {
						Logger.warn(getClass().getName(),
								"Data didn't assigned for "
										+ object.getClass().toString()
										+ " - column " + binder.name(), e);
					}
				}
			} catch (IllegalArgumentException e) {
			}
		} else {
			Logger.warn(getClass().getName(),
					"Unknown class typecode = %d", typeCode);
		}

		return object;
	}

	private void registerHierarchyTypes(Class<T> target)
			throws InvalidClassException, SecurityException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException, NoSuchMethodException {

		// Read from getClass(), the concrete mapper subclass, not from T.
		PersistentHierarchy hierarchy = getClass().getAnnotation(
				PersistentHierarchy.class);

		if (hierarchy != null) {
			for (Class<?> klass : hierarchy.types()) {
				// asSubclass throws ClassCastException for a listed type that does not extend T.
				_factory.register(klass.asSubclass(target));
			}
		} else {
			// Without the annotation there are no types to register, so the mapper cannot be
			// built.
			throw new IllegalArgumentException(
					"Missing PersistentMapper annotation for "
							+ this.getClass().getName());
		}
	}
}
