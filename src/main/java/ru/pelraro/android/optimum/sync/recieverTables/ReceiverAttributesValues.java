/*
 * Sets up receipt of DS_AttributesValues: AttrID, AttrValueID, two strings, an int and the active
 * flag, plus index 5, whose source depends on the server database version.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class ReceiverAttributesValues extends TableReceive
{
	public ReceiverAttributesValues(int agentID, int srvDBVersion)
	{
		super("DS_AttributesValues");
		
		int Offset;
		
		ToReceive(ColumnValueType.R_int, 0, "AttrID");
		ToReceive(ColumnValueType.R_int, 1, "AttrValueID");
		ToReceive(ColumnValueType.R_string, 2);
		ToReceive(ColumnValueType.R_string, 3);
		ToReceive(ColumnValueType.R_int, 4);
		ToReceiveActiveFlag();
		
		Offset = 5;
		
		// Servers newer than version 81 send a string at index 5; for version 81 or older a fixed
		// 0 is written there.
		if (srvDBVersion > 81)
		{
			ToReceive(ColumnValueType.R_string, Offset);
		}
		else
			ToWrite(Offset, 0);
	}
}
