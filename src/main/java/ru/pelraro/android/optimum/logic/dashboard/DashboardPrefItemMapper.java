/*
 * Maps DashboardPrefItem for persistence on top of ReflectionMapper: put writes a card's
 * visibility, fixed flag and sort order with a REPLACE statement, while getParameters and
 * getFetchQuery supply no arguments and a null query.
 */
package ru.pelraro.android.optimum.logic.dashboard;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.log.Logger;

public class DashboardPrefItemMapper extends ReflectionMapper<DashboardPrefItem> {
	public DashboardPrefItemMapper() throws SecurityException,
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
	public void put(SQLiteDatabase db, DashboardPrefItem object, Object arg)
			throws SQLiteException, IOException {
		// A null database skips the write, and any exception from the statement is logged and not
		// rethrown.
		if (db != null) {
			try {
				String query = "REPLACE INTO DashboardPrefs  (CardId, isVisible, isFixed, SortOrder)  VALUES (?, ?, ?, ?)";
				
				// Booleans are stored as 1 or 0; on load, setIntVisible and setIntFixed read any
				// value of 1 or more back as true.
				DbHelper.execSQL(db, query, object.getCardId(), object.isVisible() ? 1 : 0,
						object.isFixed() ? 1 : 0, object.getSortOrder());
			} catch (Exception e) {
				Logger.error("DashboardPrefItemMapper", "Cannot write record to DB", e);
			}
		}
	}
}
