/*
 * Receives DS_Ids type/value rows while preventing any value from decreasing. Before the base
 * receive it caches the current value for each type, and OnReceiveRow raises each incoming value
 * to the cached one when the cached one is larger.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class IdsCommand extends TableReceive {
	
	// Local ids by type, read before receiving
	private HashMap<Integer,Integer> _cache;
	
	public IdsCommand() {
		super("DS_Ids");
		
		ToReceive(ColumnValueType.R_int, 0, "type");
		ToReceive(ColumnValueType.R_int, 1);
	}
	
	@Override
	public boolean onTransactionReceive(final DataInputStream in, final SQLiteDatabase db,
			final boolean fullReceive)
			throws IOException {
		Cursor cursor = null;
		try {
			db.beginTransaction();
			
			// Columns 0 and 1 are read as type and value. The cache is created only when the table
			// has rows, so with an empty table incoming rows pass through unchanged. Entries stay
			// in the cache across calls on the same instance.
			cursor = db.rawQuery("SELECT * FROM DS_Ids", null);
			if (cursor.moveToFirst()) {
				do {
					if (_cache == null)
						_cache = new HashMap<Integer, Integer>();
					_cache.put(cursor.getInt(0), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			
			boolean success = super.onTransactionReceive(in, db, fullReceive);
			db.setTransactionSuccessful();
			return success;

		} finally {
			if (cursor != null)
				cursor.close();
			if (db.inTransaction())
				db.endTransaction();
		}
	}
	
	@Override
	protected boolean OnReceiveRow(boolean fullReceive,
			ArrayList<Object> values) {
		if (_cache != null) {
			Integer key = _cache.get(getValue(0));
			// Keeps the larger value. For example, local 120 versus incoming 100 stores 120, while
			// incoming 150 stays 150.
			if (key != null && key > ((Integer)getValue(1)))
				setValue(1, key);
		}
		
		return true;
	}
}
