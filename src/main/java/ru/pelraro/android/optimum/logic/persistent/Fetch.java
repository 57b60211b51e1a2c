/*
 * Runs one query described by a DbOperation and gathers its rows into a collection that subclasses
 * create and fill. execQuery first resets the result to the empty value, then, only when the
 * cursor has at least one row, asks newCollection for a collection sized to the row count and
 * calls addItem once per row. getCollection returns that result, so it is meaningful only after
 * execQuery. The Bundle is only stored and handed back.
 */
package ru.pelraro.android.optimum.logic.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IQueryMapper;

/**
 * Базовый класс для запросов к базе данных, собирающих записи в коллекцию
 */
public abstract class Fetch<T> implements IQueryMapper {

    private final DbOperation _dbo;
    /**
     * Result returned when the query yields no rows; null when the one-argument constructor was
     * used.
     */
    private final T _empty;
    private T _collection;
    private Bundle _args;

    public Fetch(DbOperation dbo, T empty, Bundle args) {
        _dbo = dbo;
        _empty = empty;
        _args = args;
    }

    public Fetch(DbOperation dbo, T empty) {
        this(dbo, empty, null);
    }

    public Fetch(DbOperation dbo) {
        this(dbo, null);
    }

    @Override
    public void execQuery(SQLiteDatabase db) {
        // Reset at the start so a repeated call with no rows does not leave the previous result in
        // place.
        _collection = _empty;
        Cursor cursor = null;

        try {
            cursor = DbHelper.query(db, this._dbo.sql(), this._dbo.parameters());
            if (cursor.moveToFirst()) {
                // The row count serves as the capacity hint; 25 rows give newCollection(25).
                _collection = newCollection(cursor.getCount());
                do {
                    addItem(db, cursor, _collection);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            // The cursor is closed even when addItem throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public T getCollection() {
        return _collection;
    }

    public Bundle getBundle() {
        return _args;
    }

    protected abstract T newCollection(int capacity);

    protected abstract void addItem(SQLiteDatabase db, Cursor cursor, T collection);
}
