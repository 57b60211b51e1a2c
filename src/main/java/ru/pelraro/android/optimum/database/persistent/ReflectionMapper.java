package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

public abstract class ReflectionMapper<T> extends DbMapper<T> {
	/**
	 * Объект инкапсулирующий создание экземпляра по данным 
	 */
	private final Materializer _creator;
	
	@SuppressWarnings("unchecked")	
	public ReflectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException 
	{
		// The materialized class comes from the generic argument of the subclass, so a concrete
		// type argument is required.
		_creator = new Materializer( (Class<T>) ReflectionUtils.getGenericParameterClass(this) );
	}
	
	@Override
	public T fetchObject( Cursor cursor, SQLiteDatabase db)
	{
		return materializeInstance( cursor );
	}
	
	/**
	 * Создание экземпляра по текущей записи курсора через рефлексию
	 */
	@SuppressWarnings("unchecked")
	private T materializeInstance( Cursor cursor )
	{
		T t = (T) _creator.materializeInstance(cursor);
		// The hook is called only when an instance was actually built.
		if (t != null) {
			onMaterializeInstance(t);
		}
		return t;
	}
	protected final T createInstance()
	{
		return _creator.materializeInstance();
	}
	
	protected void onDematerializeInstance( Object obj )
	{
		
	}
	
	/**
	 * Вызывается после создания экземпляра по данным курсора
	 * @param obj созданный экземпляр
	 */
	protected void onMaterializeInstance( Object obj )
	{
		
	}
	@Override
	protected String getFetchQuery(DbOperation operation) {
		// The operation SQL is used as is, with no extra clauses.
		return operation.sql();
	}
}
