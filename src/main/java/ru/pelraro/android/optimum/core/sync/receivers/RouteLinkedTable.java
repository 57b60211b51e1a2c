/*
 * On a full receive, deletes every row of the given child table whose RouteID is in the shared key
 * list. The column mapping is registered by the caller, as RoutesCommand does for route
 * attributes, objects and point attributes.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.serializer.Serializer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

/**
 * Receive component for routes tables where construction is 
 * delete children if header have been deleted.
 *
 */
public class RouteLinkedTable extends TableReceive {
	private static final String TAG = "RouteLinkedTable";
	
    private ArrayList<Integer> _keys;

    public RouteLinkedTable(String tableName, ArrayList<Integer> ids)
    {
    	super(tableName);
    	_keys = ids;
    }

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
        // A null or empty list skips the delete. With no keys, the trim below would remove the
        // opening parenthesis instead of a comma.
        if (_keys != null && _keys.size() > 0)
        {
        	SQLiteStatement queryDel = getDeleteQuery(db);
        	queryDel.execute();
		    queryDel.close();
        }
	}

	private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
		Logger.debug(TAG, "Going to delete %s", (new Serializer()).get(_keys));
		StringBuilder builder = new StringBuilder();
		builder.append("DELETE FROM ");
		builder.append(getTableName());
		builder.append(" WHERE RouteID IN (");
		for (Integer key : _keys)
			builder.append(key).append(',');
		// Drops the final comma, so keys 3 and 8 give "RouteID IN (3,8)".
		builder.setLength(builder.length() - 1);
		builder.append(")");

		return db.compileStatement(builder.toString());
	}
}
