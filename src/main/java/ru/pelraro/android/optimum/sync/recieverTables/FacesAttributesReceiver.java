/*
 * Sets up receipt of the DS_FacesAttributes table: the constructor alone registers its typed
 * columns with the TableReceive base, naming fID, AttrID and DefaultValue, and adds the active
 * flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

/**
 * Таблица с значениями свойств из справочников.
 * 
 */
public class FacesAttributesReceiver extends TableReceive
{
	public FacesAttributesReceiver(int agentID, int srvDBVersion)
	{
		super("DS_FacesAttributes");
					
		ToReceive(ColumnValueType.R_int, 0, "fID");
		ToReceive(ColumnValueType.R_int, 1, "AttrID");
		
		ToReceive(ColumnValueType.R_int, 2);  // Value
		ToReceive(ColumnValueType.R_string, 3); // Text
		
		ToReceive(ColumnValueType.R_int, 4, "DefaultValue");
		
		ToReceiveActiveFlag();
		// Puts the fixed value 15 at index 5, the one slot between 0 and 7 that no received column
		// fills here.
		ToWrite(5, 15);
		
		ToReceive(ColumnValueType.R_time, 6); // LastUpdate
		ToReceive(ColumnValueType.R_time, 7); // ActualDate
	}
}
