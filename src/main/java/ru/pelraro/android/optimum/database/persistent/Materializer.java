/*
 * Creates objects through a constructor and fills them through DataBinders, either from
 * ContentValues or from a Cursor row. Each filling overload first calls the no-argument overload.
 * If construction fails, it gets null and binds nothing. Per-column errors are logged and skipped,
 * so a partly filled object can be returned. For cursor rows, a binder whose type differs from its
 * db type is treated as a reference and resolved through PersistentFacade.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.InvalidClassException;
import java.lang.reflect.Constructor;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.Logger;

public class Materializer
{
	private final Constructor<?> _constructor;
	private final DataBinder[] _binders; 
	
	private static final String TAG = "Materializer";
	
	public Materializer(Class<?> class_)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		// getConstructor finds only a public no-argument constructor and throws
		// NoSuchMethodException otherwise.
		this(class_.getConstructor(), ReflectionUtils.mapClass(class_, null));
	}

	public Materializer(Constructor<?> constructor, DataBinder[] binders)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		_constructor = constructor;
		_binders = binders;
	}

	@SuppressWarnings("unchecked")
	public <T> T materializeInstance()
	{	
		T instance = null;
		try {
			// The cast is unchecked, so a wrong T chosen by the caller only fails later, at the
			// caller's assignment.
			instance = (T) _constructor.newInstance();
		}
		catch (Exception e) {

			// Any instantiation failure is logged and null is returned instead of throwing.
			Logger.warn("Materializer", "Can't instantiate object by calling " + _constructor.getName(), e);
		}
		return instance;
	}
	
	public <T> T materializeInstance(ContentValues values)
	{
		T instance = materializeInstance();
		if (instance != null)
		{
			for (DataBinder binder : _binders) {
				try {
					Object value = values.get(binder.name());
					// A missing key or null value is skipped, so the field keeps the value the
					// constructor gave it.
					if (value != null)
						binder.assignValue(instance, value);
				}
				catch (Exception e) {
					Logger.warn(TAG, "Data didn't assigned for "
								+ instance.getClass().toString()
										+ " - column " + binder.name(),
								e);
				}
			}
		}
		return instance;	
	}
	
	public <T> T materializeInstance(Cursor cursor)
	{
		T instance = materializeInstance();
		if (instance != null)
		{
			for (DataBinder binder : _binders) {
				try {
					Object columnValue = DbHelper.valueOf(cursor,
							binder.name(), binder.dbType());

					// Matching types mean a plain column value, so it is assigned as read.
					if (binder.type() == binder.dbType())
					{
						binder.assignValue(instance, columnValue);
					}
					else
					{
						// foreign key: resolve the referenced object by column value
						Object value = PersistentFacade.getInstance().get(binder.type(), columnValue);
						// A reference that resolves to null leaves the field untouched.
						if (value != null)
							binder.assignValue(instance, value);
					}
				}
				catch (Exception e) {
					Logger.warn(TAG, "Data didn't assigned for "
								+ instance.getClass().toString()
										+ " - column " + binder.name(),
								e);
				}
			}
		}
		return instance;
	}
}
