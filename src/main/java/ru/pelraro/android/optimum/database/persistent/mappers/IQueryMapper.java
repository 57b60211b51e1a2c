package ru.pelraro.android.optimum.database.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Маппер, выполняющий запрос к базе целиком.
 */
public interface IQueryMapper {

	/**
	 * Выполнить запрос
	 */
	void execQuery(SQLiteDatabase db);
}
