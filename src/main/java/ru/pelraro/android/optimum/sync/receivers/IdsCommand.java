/*
 * Receives DS_Ids rows keyed by type. Before the base receive it loads the current table into a
 * map from its first column to its second, so OnReceiveRow never lets a received value lower a
 * stored one.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class IdsCommand extends TableReceive {
	/**
	 * Stays null when DS_Ids is empty and is created on the first row read. It is never cleared,
	 * so a later call adds to the same map.
	 */
	private HashMap<Integer, Integer> _cache = null;
	
	public IdsCommand() {
		super("DS_Ids");
		
		ToReceive(ColumnValueType.R_int, 0, "type");
		ToReceive(ColumnValueType.R_int, 1);
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream in, SQLiteDatabase db,	boolean apply) throws IOException {
	    Cursor cursor = null;
		try {
			// fill cache from database
			cursor = db.rawQuery("SELECT * FROM DS_Ids", null);
			
			if (cursor.moveToFirst()) {
				do {
					if (_cache == null)
						_cache = new HashMap<Integer, Integer>();
					
					_cache.put(cursor.getInt(0), cursor.getInt(1));
				}
				while(cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return super.noTransactionReceive(in, db, apply);
	}
	
	@Override
	protected boolean OnReceiveRow(boolean active, ArrayList<Object> values) {
		if (_cache != null) {
			Integer id = _cache.get(getValue(0));
			if (id != null) {
				Integer value = (Integer) getValue(1);
				// Keeps the larger value. Stored 120 with received 100 writes 120, while received
				// 130 stays 130.
				if (id > value) setValue(1, id);
			}
		}
		
		return true;
	}
}
