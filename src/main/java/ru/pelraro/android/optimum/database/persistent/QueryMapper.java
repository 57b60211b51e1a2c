package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.log.Logger;

/**
 * <h1>Базовый класс</h1>
 * <p><strong>QueryMapper</strong> - класс <strong>QueryMapper</strong> - базовый класс для синхронного чтения записей.
 * Метод {@link #execQuery(SQLiteDatabase)} производит синхронное чтение записей по запросу, возвращенному методом
 * {@link #getQuery()}. Для каждой записи производиться вызов метода {@link #handleRecord(Cursor, SQLiteDatabase)},
 * и если он возвращает false, то выполнение запроса прерывается.</p>
 *
 */
public abstract class QueryMapper implements IQueryMapper {
    public QueryMapper() {
	}
	
	protected abstract boolean handleRecord( Cursor cursor, SQLiteDatabase db );
	protected abstract DbOperation getQuery();
	@Override
	public void execQuery( SQLiteDatabase db )
	{
		Cursor cursor = null;
		try
		{
			DbOperation op = getQuery();
			cursor = DbHelper.query( db, op.sql(), op.parameters() );
			if( cursor.moveToFirst() )
			{
				do
				{
					// A false from handleRecord stops reading; the cursor is still closed in
					// finally.
					if( !this.handleRecord( cursor, db ) )
					{
						Logger.info( getClass().toString(), "execQuery() breaked by handleRecord()" );						
						break;
					}
				}while( cursor.moveToNext() );
			}
		}
		catch (SQLiteException e) {
			// Query errors are logged and not rethrown, so callers cannot tell a failure from an
			// empty result.
			Logger.error( getClass().toString(), "execQuery() fail: ", e); 
		}
		finally
		{	
			if( cursor != null )
				cursor.close();
		}
	}
}
