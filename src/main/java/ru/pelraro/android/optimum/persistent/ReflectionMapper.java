package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

/**
 * Класс, позволяющий по умолчанию конструировать DbObject-объекты с помощью рефлексии.
 * Этот механизм описан в параметрах объектов и их полей с помощью аннотаций
 * Маппинг изображения не поддерживается.
 * Позволяет указать поля, которые загружаются по связному первичному ключу.
 */
public abstract class ReflectionMapper<T> extends DbMapper<T> {

	/**
	 * Built once per mapper from the generic type argument of the concrete subclass.
	 */
	private final Materializer _creator;

	public ReflectionMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		_creator = new Materializer(ReflectionUtils.getGenericParameterClass(this));
	}
	
	/**
	 * Hook called after each non-null instance is built from a cursor row; subclasses can fill
	 * extra fields here.
	 */
	protected void onMaterializeInstance(Object o) {
	}

	protected void onDematerializeInstance(Object o) {		
	}

	@Override
	public T fetchObject(Cursor curr, SQLiteDatabase sql) {
		T obj = materializeInstance(curr);

		return obj;
	}

	@SuppressWarnings("unchecked")
	private T materializeInstance(Cursor curr) {
		// A null result skips the hook and is passed on to the caller as is.
		T result = (T) _creator.materializeInstance(curr);
		if (result != null) {
			onMaterializeInstance(result);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected final T createInstance() {
		return (T)_creator.materializeInstance();
	}
	
	@Override
	protected String getFetchQuery(DbOperation query) {
		return query.sql();
	}
}
