/*
 * Receives a route-linked table whose name the caller gives. On a full receive it first deletes
 * the rows whose RouteID is in a shared key list, such as the list RouteHeadersTable fills, and
 * leaves rows of other routes in place.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.serializer.Serializer;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class RouteLinkedTable extends TableReceive{

    private static final String TAG = "RouteLinkedTable";

    private ArrayList<Integer> _keys;

    public RouteLinkedTable(String docName, ArrayList<Integer> keys) {
        super(docName);
        _keys = keys;
    }


    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        // With a null or empty list nothing is deleted, which also avoids building an empty IN
        // clause.
        if(_keys != null && _keys.size() > 0){
            SQLiteStatement delStatement = getDeleteQuery(db);
            delStatement.execute();
            delStatement.close();
        }
    }

    private SQLiteStatement getDeleteQuery(SQLiteDatabase db){

        Serializer<ArrayList<Integer>> serializer = new Serializer<ArrayList<Integer>>();
        // Logs the serialized key list before the delete statement is built.
        Logger.debug(TAG, "Going to delete %s", serializer.get(_keys));



        StringBuilder deleteQuery = new StringBuilder();
        deleteQuery.append("DELETE FROM ");
        deleteQuery.append(getTableName());
        deleteQuery.append(" WHERE RouteID IN ");


        // The loop below binds one value per key, 1-based and in list order, so the placeholders
        // appended here must match the list size. For example, keys [7, 9] bind 7 to parameter 1
        // and 9 to parameter 2.
        DbQueryHelper.appendParams(deleteQuery, _keys);

        SQLiteStatement ret = db.compileStatement(deleteQuery.toString());


        for(int i = 0; i < _keys.size(); i++){
            ret.bindLong(i + 1, _keys.get(i));
        }



        return ret ;
    }
}
