/*
 * Sets up receipt of the DS_Attributes table. The constructor registers columns 0 to 9 except that
 * index 3 comes before index 2, and it places the active flag between indices 5 and 6; agentID and
 * srvDBVersion do not change the layout.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class ReceiverAttributes extends TableReceive
{
	public ReceiverAttributes(int agentID, int srvDBVersion)
	{
		super("DS_Attributes");
					
		ToReceive(ColumnValueType.R_int, 0, "attrId");
		ToReceive(ColumnValueType.R_int, 1);
		// Index 3 is registered before index 2, so call order here does not follow index order.
		ToReceive(ColumnValueType.R_string, 3);
		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_string, 4);
		ToReceive(ColumnValueType.R_int, 5); 
		
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_string, 6); 
		
		ToReceive(ColumnValueType.R_int, 7); 
		ToReceive(ColumnValueType.R_int, 8); 
		ToReceive(ColumnValueType.R_int, 9); 
	}
}
