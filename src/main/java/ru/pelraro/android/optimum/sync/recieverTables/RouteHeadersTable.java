/*
 * Receives route headers into DS_RouteHeaders and adds each received RouteID to a list supplied by
 * the caller, so the caller can see which routes arrived.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.TableReceive;

public class RouteHeadersTable extends TableReceive {

	// Index of the RouteID column
	private static final int COLUMN_INDEX_ID = 0;

	/**
	 * Shared with the caller by reference and may be null, in which case ids are not collected.
	 */
	private ArrayList<Integer> _keys;
	
	public RouteHeadersTable(ArrayList<Integer> keys, boolean receiveDevId)
	{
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
		
		// The trailing column 8 is read only when the caller asks for it.
		if (receiveDevId) {
		    ToReceive(ColumnValueType.R_int, 8);
		}
	}
	
	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> receivedValues) {
	    boolean isReceive = true;
	    int id = (Integer)getValue(COLUMN_INDEX_ID);
	    if (_keys != null)
	    {
	        _keys.add(id);
	    }
	 
	    Logger.debug(TAG, "Going to receive %b RouteId %d which is active %b ", isReceive, id, isActive);
	    return isReceive;
	}
	
	private static final String TAG = "RouteHeadersTable";

}
