/*
 * Contract for loading and saving objects of type T in SQLite. It fetches a list by DbOperation or
 * one object by key, stores an object under an id, attaches a listener and clears a cache.
 */
package ru.pelraro.android.optimum.database.persistent;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Интерфейс DB mapper-а, определющий набор методов, обеспечивающий
 * сохранение(загрузку) объекта в БД.
 */
public interface IDbMapper<T>
{
	public ArrayList<T> get(SQLiteDatabase db, DbOperation operation);
	public T get(SQLiteDatabase db, Object keyValue);
	public void put(SQLiteDatabase db, T object, Object id) throws SQLiteException, IOException;
    public void setListener(IMapperListener<T> listener);
    
    public void clearCache();
}
