package ru.pelraro.android.optimum.database.persistent;

import android.database.sqlite.SQLiteDatabase;

/**
 * Расширение функционала для выполения обновления/добавления/удаления
 * 
 */
public interface IQueryMapper
{
	/**
	 * Runs a write statement directly against the database.
	 */
	public void execQuery(SQLiteDatabase db);
}
