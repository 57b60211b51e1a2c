/*
 * Receives DS_RouteHeaders and appends each row's RouteID to a list supplied by the caller, such
 * as the one RouteLinkedTable uses to pick the rows it deletes. Every row is accepted.
 */
package ru.pelraro.android.optimum.sync.receivers;

import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class RouteHeadersTable extends TableReceive{

    
    private static final int COLUMN_INDEX_ID = 0;
    private static final String TAG = "RouteHeadersTable";


    /**
     * Shared with the caller and filled in place. When it is null, no IDs are collected; duplicate
     * IDs are not filtered.
     */
    private ArrayList<Integer> _keys;

    public RouteHeadersTable(ArrayList<Integer> keys ) {
        super("DS_RouteHeaders");

        _keys = keys;

        ToReceive(ColumnValueType.R_int, COLUMN_INDEX_ID, "RouteID");
        ToReceive(ColumnValueType.R_string, 1);
        ToReceive(ColumnValueType.R_string, 2);
        ToReceive(ColumnValueType.R_string, 3);
        ToReceive(ColumnValueType.R_string, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceive(ColumnValueType.R_time, 6);        
        ToReceiveActiveFlag();

        ToWrite(7, 15);

        ToReceive(ColumnValueType.R_int, 8);


    }
    @Override
    protected boolean OnReceiveRow(boolean active, ArrayList<Object> values) {

        boolean ret = true;

        // Reads the current row's RouteID by column index; the cast expects an Integer value.
        int key = (Integer) getValue(COLUMN_INDEX_ID);

        if(_keys != null){
            _keys.add(key);

        }

        Logger.debug(TAG, "Going to receive %b RouteId %d which is active %b ", ret, key, active);


        return ret;
    }
}
