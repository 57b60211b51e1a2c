/*
 * On a full receive, deletes the rows of the given table whose RouteID is in a key list supplied
 * by the caller; the rest of the receive is inherited.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.log.serializer.Serializer;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.TableReceive;

public class RouteLinkedTable extends TableReceive {

	public RouteLinkedTable(String tableName, ArrayList<Integer> keys)
	{
		super(tableName);
		_keys = keys;
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// A null or empty list deletes nothing, so the statement is never built with an empty IN
		// list.
		if (_keys != null && _keys.size() > 0) {
			SQLiteStatement cmd = getDeleteQuery(db);
			cmd.execute();
			cmd.close();
		}
	}
	
	/**
	 * DbQueryHelper appends the placeholders, and keys are bound in list order starting at 1: keys
	 * [5, 9] bind 5 to the first and 9 to the second. The list is read when the delete runs, so
	 * ids added to it before then are included.
	 */
	private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
		Serializer<Integer> keysListInfo = new Serializer<Integer>();
		Logger.debug(TAG, "Going to delete %s", keysListInfo.get(_keys));
		StringBuilder query = new StringBuilder().append("DELETE FROM ").
				append(getTableName()).
				append(" WHERE RouteID IN ");
		
		DbQueryHelper.appendParams(query, _keys);
		
		SQLiteStatement cmd = db.compileStatement(query.toString());
		
		for (int i = 0; i < _keys.size(); ++i) {
			cmd.bindLong(i + 1, _keys.get(i));
		}
		
		return cmd;
	}
	
	private static final String TAG = "RouteLinkedTable";
	
	/**
	 * Held by reference to the caller's list, not copied.
	 */
	private ArrayList<Integer> _keys;

}
