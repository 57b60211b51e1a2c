package ru.pelraro.android.optimum.database.persistent.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.InvalidClassException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.LoggerDb;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.ReflectionUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.DataBinder;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.MethodDataBinder;

/**
 * Allows to bind between ContentValues or Cursor and object
 */
public class Materializer {
	
	/**
	 * Logging tag
	 */
	private static final String TAG = "Materializer";
	
	/**
	 * Constructor for the binded class
	 */
	private final Constructor<?> _constructor;
	
	/**
	 * Table's name for the binded class
	 */
	private final String _table;
	
	/**
	 * Data binders for the binded class
	 */
	private final DataBinder[] _binders;
	/**
	 * Binders of embedded objects; each is read by a nested Materializer of its own type using its
	 * name as the column prefix.
	 */
	private final DataBinder[] _includeBinders;
	/**
	 * Only binders with pk() > 0, sorted ascending by pk(), so WHERE clauses and their parameters
	 * always follow the same key order.
	 */
	private final DataBinder[] _pkBinders;
	private final DataBinder[] _insertBinders;
	private final DataBinder[] _updateBinders;
	private final MethodDataBinder _initBinder;
	
	/**
	 * Prefix for fields in case of including
	 */
	private String _prefix = "";
	/**
	 * Materializer constructor.
	 * @param constructor - constructor of binded class. Required for instantiation.
	 * @param table - binded class's table name
	 * @param binders - DataBinder array, which created by ReflectionUtils.mapClass() 
	 * @param initBinder  - MethodDataBinder, which created by ReflectionUtils.mapInit()
	 * @throws InvalidClassException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 */
	public Materializer(Constructor<?> constructor, String table, DataBinder[] binders, 
			DataBinder[] includeBinders, MethodDataBinder initBinder) 
					throws SecurityException, NoSuchMethodException, InvalidClassException {
		// The derived arrays below are filtered from binders in their original order, so insert
		// and update columns keep the mapping order.
		_constructor = constructor;
		_table = table;
		_binders = binders;
		_includeBinders = includeBinders;
		_initBinder = initBinder;
		
		// order pk's
		List<DataBinder> pkBinders = new ArrayList<DataBinder>();
		for (DataBinder binder : _binders) {
			if (binder.pk() > 0) {
				pkBinders.add(binder);
			}
		}
		// Ties on pk() keep their mapping order because Collections.sort is stable; pk values 2,
		// 1, 3 yield the order 1, 2, 3.
		Collections.sort(pkBinders, new Comparator<DataBinder>() {
			public int compare(DataBinder lhs, DataBinder rhs) {
				int l = lhs.pk();
				int r = rhs.pk();
				return l < r ? -1 : l == r ? 0 : 1;
			}
		});
		_pkBinders = pkBinders.toArray(new DataBinder[0]);
		
		// insert and update binders
		List<DataBinder> insertBinders = new ArrayList<DataBinder>();
		for (DataBinder binder : _binders) {
			if (binder.isInsert()) {
				insertBinders.add(binder);
			}
		}
		_insertBinders = insertBinders.toArray(new DataBinder[0]);
		
		List<DataBinder> updateBinders = new ArrayList<DataBinder>();
		for (DataBinder binder : _binders) {
			if (binder.isUpdate()) {
				updateBinders.add(binder);
			}
		}
		_updateBinders = updateBinders.toArray(new DataBinder[0]);
	}
	
	/**
	 * Requires a public no-argument constructor; getConstructor throws NoSuchMethodException
	 * otherwise.
	 */
	public Materializer(Class<?> clazz) 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		this(
			clazz.getConstructor(), 
			ReflectionUtils.getTable(clazz), 
			ReflectionUtils.mapClass(clazz),
			ReflectionUtils.mapIncludes(clazz),
			ReflectionUtils.mapInit(clazz)
		);
	}
	
	public String getPrefix() {
		return _prefix;
	}
	
	/**
	 * Set on nested materializers so that a column is looked up as prefix + binder name, e.g.
	 * prefix "addr_" with binder "city" reads column "addr_city".
	 */
	public void setPrefix(String value) {
		_prefix = value;
	}
	
	/**
	 * Create instance for binded class. Binded constructor is used for creating. No parameters are assigned.
	 * @return instance of binded class
	 */
	public <T> T materializeInstance() {
		// Returns null when instantiation fails; the failure is only logged, and callers check for
		// null before assigning fields.
		Object result = null;
		try {
			result = _constructor.newInstance();
		}
		catch (Exception e) {
			LoggerDb.get().warn("Can't instantiate object by calling " + _constructor.getName(), e);
		}
		return (T)result;
	}
	
	/**
	 * Create instance of binded class and assign data from ContentValues according to binders.
	 * @param values - ContentValues instance
	 * @return instance of binded class
	 */
	public <T> T materializeInstance(ContentValues values) {
		Object result = materializeInstance();
		if (result != null) {
			// Keys are binder names without the prefix; a missing or null value leaves the field
			// at its constructor default.
			for (DataBinder binder : _binders) {
				try {
					Object value = values.get(binder.name());
					if (value != null) {
						binder.assignValue(result, value);
					}
				}
				catch (Exception e) {
					LoggerDb.get().warn("Data didn't assigned for " + result.getClass().toString() 
							+ " - column " + binder.name(), e);
				}
			}
		}
		return (T)result;
	}
	
	/**
	 * Create instance of binded class and assign data from Cursor according to binders.
	 * @param cursor - Cursor instance
	 * @param isNullable - nullable flag passed on when reading values
	 * @return instance of binded class
	 */
	public <T> T materializeInstance(Cursor cursor, Boolean isNullable, String timeZone) {
		Object result = materializeInstance();
		if (result != null) {
			// The prefix applies only to cursor reads; ContentValues lookups above ignore it.
			DataBinder[] binders = _binders; 
			for (DataBinder binder : binders) {
				try {
					Object value = DbHelper.valueOf(cursor, _prefix + binder.name(), binder.dbType(), 
							isNullable, getTimeZone(binder.getTimeZone(), timeZone));
					// When the field type differs from the stored type, the value goes through the
					// facade converter, and a null conversion result leaves the field untouched.
					if (binder.type() == binder.dbType()) {
						binder.assignValue(result, value);
					}
					else {
						// may require conversion
						Object converted = PersistentFacade.getInstance().get(binder.type(), value);
						if (converted != null) {
							binder.assignValue(result, converted);
						}
					}
				}
				catch (Exception e) {
					LoggerDb.get().warn("Data didn't assigned for " + result.getClass().toString() 
							+ " - column " + binder.name(), e);
				}
			}
			
			// Includes are read after the plain columns, from the same cursor row, with a
			// Materializer built anew on every call.
			DataBinder[] includeBinders = _includeBinders;
			for (DataBinder binder : includeBinders) {
				try {
					Materializer includeMaterializer = new Materializer(binder.type());
					// The include's binder name becomes the whole prefix and replaces this
					// materializer's prefix; prefixes do not accumulate across nesting levels.
					includeMaterializer.setPrefix(binder.name());
					Object value = includeMaterializer.materializeInstance(cursor, isNullable, timeZone);
					binder.assignValue(result, value);
				}
				catch (Exception e) {
					LoggerDb.get().warn("Data didn't assigned for " + result.getClass().toString() 
							+ " - include prefix " + binder.name(), e);
				}
			}
			
			// finish initialization with the init method
			if (_initBinder != null) {
				try {
					// Runs last, so init sees every plain and included field already assigned; its
					// failure is logged and the instance is still returned.
					_initBinder.invokeInit(result);
				}
				catch (Exception e) {
					LoggerDb.get().warn("Failed to call init for " + result.getClass().toString(), e);
				}
			}
		}
		
		return (T)result;
	}
	
	/**
	 * Return table's name of the binded class.
	 * @return table's name
	 */
	public String getTable() {
		return _table;
	}
	
	/**
	 * Return data binders for the binded class
	 */
	public DataBinder[] getBinders() {
		return _binders;
	}
	
	/**
	 * Return primary key data binders for the binded class
	 */
	public DataBinder[] getPKBinders() {
		return _pkBinders;
	}
	
	/**
	 * Return data binders for the binded class which are used for insert operation
	 */
	public DataBinder[] getInsertBinders() {
		return _insertBinders;
	}
	
	/**
	 * Return data binders for the binded class which are used for update operation
	 */
	public DataBinder[] getUpdateBinders() {
		return _updateBinders;
	}
	
	/**
	 * Return method binder for the binded class init method
	 */
	public MethodDataBinder getInitBinder() {
		return _initBinder;
	}
	
	/**
	 * Return the binder's timezone, or the default one if the binder has none. 
	 * @param binder
	 * @param defaultTimeZone
	 */
	private String getTimeZone(String binder, String defaultTimeZone) {
		// A binder's own time zone takes precedence over the one passed by the caller.
		return binder == null ? defaultTimeZone : binder;
	}
}
