/*
 * Connects a prepared DbOperation to a CursorOutputStream: getQuery hands the query to the
 * QueryMapper base, and handleRecord writes each cursor it is given as one line.
 */
package ru.pelraro.android.optimum.logic.unload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.log.Logger;

public class UnloadQueryMapper extends QueryMapper {
	private final WeakReference<CursorOutputStream> _stream;
	private final DbOperation _query;
	
	public UnloadQueryMapper(CursorOutputStream stream, DbOperation query) {
		_stream = new WeakReference<CursorOutputStream>(stream);
		_query = query;
	}
	
	@Override
	protected DbOperation getQuery() {
		return _query;
	}

	@Override
	protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
		CursorOutputStream stream = _stream.get();
		if (stream != null) {
			try {
				stream.write(cursor);
				return true;
			} catch(IOException ex) {
				Logger.error("UnloadQueryMapper", "Could not write Cursor to file\n %s", ex.getMessage());
				return false;
			}
		}
		
		Logger.error("UnloadQueryMapper", "Stream has been cleared!");
		return false;
	}

}
