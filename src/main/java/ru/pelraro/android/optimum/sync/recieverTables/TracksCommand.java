/*
 * Receives track points into DS_Tracks: a MasterFid and a PointDate declared as a key date, then
 * three double columns, three int columns and the active flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class TracksCommand extends TableReceive {

	public TracksCommand() {
		super("DS_Tracks");
		ToReceive(ColumnValueType.R_int, 0, "MasterFid");
		ToReceive(ColumnValueType.R_key_date, 1, "PointDate");
		ToReceive(ColumnValueType.R_double,	2);
		ToReceive(ColumnValueType.R_double,	3);
		ToReceive(ColumnValueType.R_double,	4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceive(ColumnValueType.R_int, 7);
		ToReceiveActiveFlag();
	}

	
}
