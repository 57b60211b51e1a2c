/*
 * Maps the van's item amounts, read from every row of DS_Items_Amounts into one Van keyed by item
 * id. get caches the loaded Van in a static field shared by all instances until clearCache runs.
 * put writes the amounts back only when the Van reports a change.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class VanMapper extends DbMapper<Van> {
	
	/**
	 * Because this field is static, one cached Van serves every VanMapper instance; clearCache is
	 * the only reset.
	 */
	private static Van _vanObject = null;
	
	@Override
	protected String getFetchQuery() {
		return "SELECT iID, VanAmount FROM DS_Items_Amounts";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

	@Override
	public Van get(SQLiteDatabase db, Object id) {
		if (_vanObject != null) {
			return _vanObject;
		}
		
		Van v = super.get(db, id);
		// If the base get returns null, an empty Van is cached, so later calls do not query again.
		_vanObject = v == null ? new Van(Collections.<Integer, Double> emptyMap())
								: v;
		return _vanObject;
	}

	@Override
	public void put(SQLiteDatabase db, Van object, Object id)
		throws SQLiteException, IOException {
	    SQLiteStatement statement = null;
		if (object.isChanged()) {
			try {
				// SQLite table names are case-insensitive, so DS_ITEMS_AMOUNTS is the same table
				// the fetch query reads.
				statement = db.compileStatement("REPLACE INTO DS_ITEMS_AMOUNTS (iID, VanAmount) "
												+  "VALUES (?, ?)");
				
				// Fixed bind positions are 1 for iID and 2 for VanAmount; bindings are cleared
				// after each execute so one statement serves every entry.
				int _id = 1, _amount = 2;
				for (Map.Entry<Integer, Double> e : object) {
					statement.bindLong(_id, e.getKey());
					statement.bindDouble(_amount, e.getValue());
					statement.execute();
					statement.clearBindings();
				}
				// The Van is marked unchanged only after every row is written; if an execute
				// throws, the flag stays set and the statement is still closed in finally.
				object.setUnchanged();
				
				super.put(db, object, id);
			} finally {
			    if (statement != null) {
			        statement.close();
                }
			}
		}
	}

	@Override
	public Van fetchObject(Cursor cursor, SQLiteDatabase db) {		
		
		// The map is presized to the row count; on an empty cursor moveToFirst returns false and
		// the Van has no amounts.
		HashMap<Integer, Double> amounts = new HashMap<Integer, Double>(cursor.getCount());
        if (cursor.moveToFirst()) {
            
            do {
                amounts.put(cursor.getInt(0), cursor.getDouble(1));
            } while (cursor.moveToNext());
        }
        
        return new Van(amounts);
	}

	@Override
	public void clearCache() {
		_vanObject = null;
	}
}
