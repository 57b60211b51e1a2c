/*
 * Maps CardPrefItem for persistence on top of ReflectionMapper: put writes each row with an
 * explicit REPLACE statement, while getParameters and getFetchQuery supply no arguments and a null
 * query.
 */
package ru.pelraro.android.optimum.logic.dashboard;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.log.Logger;

public class CardPrefItemMapper extends ReflectionMapper<CardPrefItem> {
	public CardPrefItemMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object arg) {
		return new Object[0];
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	public void put(SQLiteDatabase db, CardPrefItem object, Object arg)
			throws SQLiteException, IOException {
		// A null database makes put do nothing, and any exception from the write is logged and not
		// rethrown.
		if (db != null) {
			try {
				// SQLite REPLACE removes a row that conflicts on a unique key before inserting, so
				// with a key on CardId and Key a re-saved preference overwrites its old row.
				String query = "REPLACE INTO DashboardCardPrefs  (CardId, Key, Value)  VALUES (?, ?, ?)";
				DbHelper.execSQL(db, query, object.getCardId(), object.getKey(), object.getValue());
			} catch (Exception e) {
				Logger.error("CardPrefItemMapper", "Cannot write record to DB", e);
			}
		}
	}
}
