package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.reflect.ReflectionUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.DataBinder;

/**
 * Uses own materializer to create object. 
 * Provides ability to create objects according to the binded class mapping.
 */
public class ReflectionMapper<T> extends DbMapper<T> {
	
	/**
	 * Materializer object for the mapper's binded class
	 */
	private final Materializer _materializer;
	
	/**
	 * Construct and bind mapper to actual class.
	 */
	@SuppressWarnings("unused")
	public ReflectionMapper() 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		// The generic argument must be resolvable from the concrete subclass.
		Class<?> clazz = ReflectionUtils.getGenericParameterClass(this);
		_materializer = new Materializer(clazz);
	}
	
	/**
	 * Construct and bind mapper to actual class.
	 * @param clazz - class for creating materializer
	 */
	protected ReflectionMapper(Class<?> clazz) 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		_materializer = new Materializer(clazz);
	}

	/**
	 * Fetch object data from cursor.
	 * @param cursor - cursor with selected data
	 * @param db - database associated with the cursor
	 * @return new fetched object
	 */
	@Override
	public T fetchObject(Cursor cursor, SQLiteDatabase db) {
		return _materializer.materializeInstance(cursor, _isNullable, _timeZone);
	}

	/**
	 * Return select statement according to binded class fields.
	 * @param args - primary key
	 * @return DbOperation with select statement and primary key
	 */
	@Override
	protected DbOperation getOperation(Object...args) {
		// Null is returned when the class has no table.
		DbOperation result = null;
		if (_materializer.getTable() != null) {
			Map<Integer, String> timeZones = new HashMap<Integer, String>(); 
			
			StringBuilder sql = new StringBuilder()
					.append("SELECT * FROM ").append(_materializer.getTable()).append(" WHERE ");
			StringBuilder where = new StringBuilder();
			
			DataBinder[] binders = _materializer.getPKBinders();
			for (int i = 0; i < binders.length; i++) {
				DataBinder binder = binders[i];
				if (where.length() > 0) {
					where.append(" AND ");
				}
				where.append(binder.name()).append(" = ").append("?");
				
				String timeZone = binder.getTimeZone();
				if (timeZone != null) {
					// Time zone keys are placeholder indices, 0-based, matching the positions in
					// args.
					timeZones.put(i, timeZone);
				}
			}
			
			sql.append(where);
			
			result = new DbOperation(sql.toString(), args);
			result.setTimeZoneMap(timeZones);
		}
		
		return result;
	}

	/**
	 * Return insert statement according to binded class fields.
	 * @param obj - object for insert
	 * @param args - additional arguments
	 * @return DbOperation with insert statement and fields valued from object
	 */
	@Override
	protected DbOperation insertOperation(T obj, Object...args) {
		DbOperation result = null;
		if (_materializer.getTable() != null) {
			try {
				List<Object> parameters = new ArrayList<Object>();
				Map<Integer, String> timeZones = new HashMap<Integer, String>(); 
				
				StringBuilder sql = new StringBuilder()
						.append("INSERT OR REPLACE INTO ").append(_materializer.getTable()).append(" ");
				StringBuilder fieldsSQL = new StringBuilder();
				StringBuilder valuesSQL = new StringBuilder();
				
				DataBinder[] binders = _materializer.getInsertBinders();
				for (DataBinder binder : binders) {
					if (fieldsSQL.length() > 0) {
						fieldsSQL.append(", ");
					}
					if (valuesSQL.length() > 0) {
						valuesSQL.append(", ");
					}
					fieldsSQL.append(binder.name());
					valuesSQL.append("?");
					parameters.add(binder.obtainValue(obj));
					
					String timeZone = binder.getTimeZone();
					if (timeZone != null) {
						// The index is the position of the parameter just added, e.g. the third
						// value gets index 2.
						timeZones.put(parameters.size() - 1, timeZone);
					}
				}
				
				sql.append("(").append(fieldsSQL).append(") VALUES (").append(valuesSQL).append(")");
				
				result = new DbOperation(sql.toString(), parameters.toArray(new Object[0]));
				result.setTimeZoneMap(timeZones);
			}
			catch (Exception e) {
				LoggerDb.get().warn("Exception during insert operation generation: ", e);
			}
		}
		
		return result;
	}

	/**
	 * Return update statement according to binded class fields.
	 * @param obj - object for update
	 * @param args - additional arguments
	 * @return DbOperation with update statement and fields valued from object
	 */
	@Override
	protected DbOperation updateOperation(T obj, Object...args) {
		DbOperation result = null;
		if (_materializer.getTable() != null) {
			try {
				ArrayList<Object> parameters = new ArrayList<Object>();
				Map<Integer, String> timeZones = new HashMap<Integer, String>(); 
				StringBuilder sql = new StringBuilder()
						.append("UPDATE ").append(_materializer.getTable()).append(" SET ");
				StringBuilder what = new StringBuilder();
				
				DataBinder[] binders = _materializer.getUpdateBinders();
				for (DataBinder binder : binders) {
					if (what.length() > 0) {
						what.append(", ");
					}
					what.append(binder.name()).append(" = ").append("?");
					parameters.add(binder.obtainValue(obj));
					
					String timeZone = binder.getTimeZone();
					if (timeZone != null) {
						timeZones.put(parameters.size() - 1, timeZone);
					}
				}
				
				// SET parameters come first and key parameters are appended after them, so time
				// zone indices continue across both loops.
				sql.append(what).append(" WHERE ");
				StringBuilder where = new StringBuilder();
				
				binders = _materializer.getPKBinders();
				for (DataBinder binder : binders) {
					if (where.length() > 0) {
						where.append(" AND ");
					}
					where.append(binder.name()).append(" = ").append("?");
					// With two update columns, the first key parameter is at index 2.
					parameters.add(binder.obtainValue(obj));
					
					String timeZone = binder.getTimeZone();
					if (timeZone != null) {
						timeZones.put(parameters.size() - 1, timeZone);
					}
				}
				
				sql.append(where);
				
				result = new DbOperation(sql.toString(), parameters.toArray(new Object[0]));
				result.setTimeZoneMap(timeZones);
			}
			catch (Exception e) {
				// Any exception from obtainValue is logged and results in a null operation.
				LoggerDb.get().warn("Exception during update operation generation: ", e);
			}
		}
		
		return result;
	}

	/**
	 * Return delete statement according to binded class fields.
	 * @param obj - object for delete
	 * @param args - additional arguments
	 * @return DbOperation with delete statement and fields valued from object
	 */
	@Override
	protected DbOperation deleteOperation(T obj, Object...args) {
		DbOperation result = null;
		if (_materializer.getTable() != null) {
			try {
				ArrayList<Object> parameters = new ArrayList<Object>();
				Map<Integer, String> timeZones = new HashMap<Integer, String>(); 
				StringBuilder sql = new StringBuilder()
						.append("DELETE FROM ").append(_materializer.getTable()).append(" WHERE ");
				StringBuilder where = new StringBuilder();
				
				DataBinder[] binders = _materializer.getPKBinders();
				for (DataBinder binder : binders) {
					if (where.length() > 0) {
						where.append(" AND ");
					}
					where.append(binder.name()).append(" = ").append("?");
					// Parameters and time zones use the same pk ordering as getOperation and
					// updateOperation.
					parameters.add(binder.obtainValue(obj));
					
					String timeZone = binder.getTimeZone();
					if (timeZone != null) {
						timeZones.put(parameters.size() - 1, timeZone);
					}
				}
				
				sql.append(where);
				
				result = new DbOperation(sql.toString(), parameters.toArray(new Object[0]));
				result.setTimeZoneMap(timeZones);
			}
			catch (Exception e) {
				LoggerDb.get().warn("Exception during delete operation generation: ", e);
			}
		}
		
		return result;
	}

	/**
	 * Return Materializer for the binded class 
	 */
	protected Materializer getMaterializer() {
		return _materializer;
	}
}
