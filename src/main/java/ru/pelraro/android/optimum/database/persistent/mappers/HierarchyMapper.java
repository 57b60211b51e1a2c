/*
 * Reads rows of a class hierarchy and picks the concrete subtype for each row from a discriminator
 * column. The constructor obtains the base class through ReflectionUtils, builds column binders
 * for it, and registers every type listed in this class's PersistentHierarchy annotation into a
 * ClassFactory. fetchObject then creates the subtype for each row's type code and fills it through
 * the binders. The class only reads, because every operation hook returns null.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;
import ru.pelraro.android.optimum.database.persistent.reflect.ReflectionUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.DataBinder;

/**
 * Чтение иерархии классов. 
 */
public class HierarchyMapper<T> extends DbMapper<T> {
	private final String _typeCodeColumn;
	private final DataBinder[] _binders;
	private final ClassFactory<T> _factory;
	
	public HierarchyMapper(String discriminatorColumn) throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this(discriminatorColumn, ClassFactory.TYPECODE_CONSTANT);
	}
	
	public HierarchyMapper(String discriminatorColumn, String typeCodeField) throws SecurityException, 
			NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		_typeCodeColumn = discriminatorColumn;
		// Binders come from the base type, so every subtype receives the same set of columns.
		Class<T> clazz = ReflectionUtils.getGenericParameterClass(this);
		_binders = ReflectionUtils.mapClass(clazz);
		_factory = new ClassFactory<T>(typeCodeField, 5);
		registerHierarchyTypes(clazz);
	}	
	
	@Override
	public T fetchObject(Cursor cursor, SQLiteDatabase db) {
		int typeCode = DbHelper.intValueOf(cursor, _typeCodeColumn);
		T object = _factory.create(typeCode);
		// An unknown code is only logged and yields null, which DbMapper's collection reads then
		// skip.
		if (object != null) {
			final Object[] values = new Object[_binders.length];
			for (int i = 0; i < _binders.length; i++) {
				try {
					DataBinder binder = _binders[i];
					// Nullability comes straight from the mapper field, not from an operation; the
					// binder's time zone takes precedence over the mapper's.
					values[i] = DbHelper.valueOf(cursor, binder.name(), binder.dbType(), _isNullable, getTimeZone(binder.getTimeZone(), _timeZone));
					binder.assignValue(object, values[i]);
				} catch (Exception ex) {
					LoggerDb.get().warn("Data didn't assigned for " + object.getClass().toString() + " - column " + _binders[i].name(), ex);
				}
			}
		} else {
			LoggerDb.get().warn("Unknown class typecode = {}", typeCode);
		}
		return object;
	}
	
	/**
	 * Returning null makes the inherited single-object get, put, update and delete log a failure
	 * and return null or false.
	 */
	@Override
	protected DbOperation getOperation(Object... partitionValues) {
		// NA для иерархии
		return null;
	}

	@Override
	protected DbOperation insertOperation(T object, Object... params) {
		// NA для иерархии
		return null;
	}

	@Override
	protected DbOperation updateOperation(T object, Object... params) {
		// NA для иерархии
		return null;
	}

	@Override
	protected DbOperation deleteOperation(T object, Object... params) {
		// NA для иерархии
		return null;
	}
	
	private void registerHierarchyTypes(Class<T> base) throws InvalidClassException, SecurityException,
			IllegalArgumentException, NoSuchFieldException, IllegalAccessException, NoSuchMethodException {
		
		PersistentHierarchy hierarchy = this.getClass().getAnnotation(PersistentHierarchy.class);
		if (hierarchy == null) {
			throw new IllegalArgumentException("Missing PersistentMapper annotation for " + getClass().getName());
		}
		
		Class<?>[] types = hierarchy.types();
		for (Class<?> type : types) {
			// asSubclass throws ClassCastException for any listed type that does not extend T.
			_factory.register(type.asSubclass(base));
		}
	}

	/**
	 * A binder zone of null with a mapper zone of UTC gives UTC; a binder zone of GMT+3 is kept.
	 */
	private String getTimeZone(String timeZoneBinder, String timeZoneMapper) {
		String timeZone = timeZoneBinder;
		if (timeZone == null) {
			timeZone = timeZoneMapper;
		}
		return timeZone;
	}
	
}
