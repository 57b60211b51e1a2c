/*
 * Keeps one Van, an item-to-amount map, in a static cache shared by every VanMapper. get returns
 * the cached Van or loads it once through the base mapper, and only when a van-warehouse agent is
 * set. put writes every amount back only when the Van reports changes, and clearCache forces the
 * next get to reload.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Van;

public class VanMapper extends DbMapper<Van> {
	/**
	 * Static, so all mapper instances see the same Van until clearCache resets it.
	 */
	private static Van _vanObject = null;
	
	@Override
	public Van get(SQLiteDatabase db, Object uniqueKey) {
		if (_vanObject != null)
			return _vanObject;
		
		Person person = Persons.getAgentVanWarehouse();
		Van van;
		
		if (person != null && !person.equals(Person.Null))
			van = super.get(db, uniqueKey);
		else
			van = null;
		// An empty Van is cached when there is no agent or nothing loads, so the query is not
		// retried until clearCache.
		_vanObject = van != null ? van : new Van(Collections.<Integer, Double>emptyMap());
		
		return _vanObject;
	}

	@Override
	public void put(SQLiteDatabase db, Van object, Object archive)
			throws SQLiteException, IOException {
		if (!object.isChanged())
			return;
		
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement("REPLACE INTO DS_ITEMS_AMOUNTS (iID, VanAmount) VALUES (?, ?)");
			for (Map.Entry<Integer, Double> iter : object) {
				statement.bindLong(1,  iter.getKey());
				statement.bindDouble(2, iter.getValue());
				statement.execute();
				// Clearing the bindings lets the one compiled statement be reused for each entry.
				statement.clearBindings();
			}
			// Marked unchanged only after every row is written, so if a write throws, the Van
			// stays changed.
			object.setUnchanged();
			super.put(db, object, archive);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT iID, VanAmount FROM DS_Items_Amounts";
	}

	@Override
	protected Object[] getParameters(Object uniqueKey) {
		return null;
	}

	@Override
	public Van fetchObject(Cursor cursor, SQLiteDatabase db) {
		Map<Integer, Double> object = new HashMap<Integer, Double>(cursor.getCount());
		
		// moveToFirst is false for an empty cursor, so no rows give an empty map.
		if (cursor.moveToFirst()) do {
			object.put(cursor.getInt(0), cursor.getDouble(1));
		} while(cursor.moveToNext());
		
		return new Van(object);
	}
	
	@Override
	public void clearCache() {
		_vanObject = null;
	}
}
