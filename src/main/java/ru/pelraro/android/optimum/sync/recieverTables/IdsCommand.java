/*
 * Receives the DS_Ids table of type and ID pairs while keeping a larger ID that is already stored
 * locally. noTransactionReceive first reads every existing DS_Ids row into a map from type to
 * value, then hands off to the base receive. The OnReceiveRow override compares incoming values
 * against that map, so the map has to be filled before the base receive runs.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.sync.TableReceive;

/**
 * Команда для таблицы свободных ID.
 * 
 */
public class IdsCommand extends TableReceive
{
	public IdsCommand()
	{
		super("DS_Ids");

		ToReceive(ColumnValueType.R_int, 0, "type");
		ToReceive(ColumnValueType.R_int, 1);
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream inputStream, SQLiteDatabase db, boolean insertData)
	throws IOException
	{
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT * FROM DS_Ids", null);
			if (cursor.moveToFirst())
			{
				do
				{	
					// The map is created only when the local table has at least one row; on an
					// empty table it stays null and OnReceiveRow leaves server values untouched.
					if (_cache == null)
					{
						_cache = new HashMap<Integer, Integer>();
					}
					_cache.put(cursor.getInt(0), cursor.getInt(1));
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return super.noTransactionReceive(inputStream, db, insertData);
	}
	
	private HashMap<Integer, Integer> _cache;
	
	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> data)
	{
		if (_cache != null)
		{
			// Looks up the row's type; a type missing from the local table gives null and the
			// server value is kept.
			Integer cache_val = _cache.get(getValue(0));
			if (cache_val != null)
			{
				Integer cmd_value = (Integer)getValue(1);
				
				// ID в кеше оказался моложе,
				// поэтому мы его используем,
				// заменив значение от сервера.
				if (cache_val > cmd_value)
				{
					// For example, cache 120 and server 100 put 120 into slot 1; cache 90 and
					// server 100 keep 100.
					setValue(1, cache_val);
				}
			}
		}
		
		return true;
	}
	
}
