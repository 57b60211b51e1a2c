/*
 * Maps received track points onto DS_Tracks by registrations alone: master id, a PointDate
 * received as R_key_date, three double and three int columns, then an active flag.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class TracksCommand extends TableReceive {
	public TracksCommand() {
		super("DS_Tracks");
		
		ToReceive(ColumnValueType.R_int, 0, "MasterFid");
		ToReceive(ColumnValueType.R_key_date, 1, "PointDate");
		ToReceive(ColumnValueType.R_double, 2);
		ToReceive(ColumnValueType.R_double, 3);
		ToReceive(ColumnValueType.R_double, 4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceive(ColumnValueType.R_int, 7);
		ToReceiveActiveFlag();
	}
}
