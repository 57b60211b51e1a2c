/*
 * Maps received schedule rows onto DS_Schedule through constructor registrations alone: four
 * received columns with an active flag before Type, plus ToWrite(4, 15).
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SchedulesCommand extends TableReceive {
	public SchedulesCommand() {
		super("DS_Schedule");
		
		ToReceive(ColumnValueType.R_int, 0, "MasterfID");
		ToReceive(ColumnValueType.R_time, 1, "ScheduleDate");
		ToReceive(ColumnValueType.R_int, 2);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_int, 3, "Type");
		ToWrite(4, 15);
	}
}
