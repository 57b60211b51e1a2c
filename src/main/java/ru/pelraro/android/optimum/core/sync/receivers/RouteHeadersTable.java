/*
 * Receives route headers into DS_RouteHeaders and adds each row's RouteID to a list the caller
 * passes in, so the caller can see which routes arrived. Newer servers add OwnerDistId as another
 * key column.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;

import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class RouteHeadersTable extends TableReceive {

	private static final int COLUMN_INDEX_ID = 0;
	private static final String TAG = "RouteHeadersTable";
	
	/**
	 * The caller owns this list; null turns collection off.
	 */
	private ArrayList<Integer> _keys = null;
	private int _version;

	public RouteHeadersTable(ArrayList<Integer> keys, int version) {
		super("DS_RouteHeaders");
		this._keys = keys;
		this._version = version;
		
		ToReceive(R_int, 0, "RouteID");		
		ToReceive(R_string, 1);
		ToReceive(R_string, 2);
		ToReceive(R_string, 3);
		ToReceive(R_string, 4);		
		ToReceive(R_int, 5);
		ToReceive(R_time, 6);
		ToReceiveActiveFlag();
		ToWrite(7, Integer.valueOf(15));		
		ToReceive(R_int, 8);		
		// Servers from 178 send OwnerDistId as key column 9.
		if (_version >= 178) {
		    ToReceive(R_int, 9, "OwnerDistId");		    
		}
	}	

	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> row) {
		
		// Reads column 0, the RouteID, from the current row; the cast requires an Integer.
		int id = (Integer)getValue(COLUMN_INDEX_ID);
		
		if (_keys != null) {
			_keys.add(id);
		}
		
		Logger.debug(TAG, "Going to receive %b RouteId %d which is active %b ", true,
		        id, isActive);
		// The base OnReceiveRow is never called here, and every row is reported as accepted.
		return true;
	}
		
}
