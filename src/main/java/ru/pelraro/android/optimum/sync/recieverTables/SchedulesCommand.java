/*
 * Declares the DS_Schedule receive layout, which depends on the server database version. Below 167
 * the leading integer is ignored and ScheduleDate sits at position 0. From 167 on, MasterfID takes
 * position 0 and the later columns move up by one.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class SchedulesCommand extends TableReceive {

	public SchedulesCommand(int srvDBVersion) {

		super("DS_Schedule");

		if (srvDBVersion < 167) {
			ToIgnore(ColumnValueType.R_int);
			ToReceive(ColumnValueType.R_time, 0, "ScheduleDate");
			ToReceive(ColumnValueType.R_int, 1);
			ToReceiveActiveFlag();
			ToReceive(ColumnValueType.R_int, 2, "Type");
		} else {
			ToReceive(ColumnValueType.R_int, 0, "MasterfID");
			ToReceive(ColumnValueType.R_time, 1, "ScheduleDate");
			ToReceive(ColumnValueType.R_int, 2);
			ToReceiveActiveFlag();
			ToReceive(ColumnValueType.R_int, 3, "Type");
			// ToWrite is called only for the newer layout.
			ToWrite(4, 15);
		}
	}

}
