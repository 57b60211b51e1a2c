/*
 * Receives DS_Events rows, mapping the stream's int, time and string fields to columns 0 to 13 and
 * writing the constant 15 into column 14.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class EventsTableReceive extends TableReceive {
	public EventsTableReceive(int dbversion, boolean serverOnlyEvents) {
		super("DS_Events", dbversion, serverOnlyEvents);
		ToReceive(ColumnValueType.R_int, 0, "AuthorID");
		ToReceive(ColumnValueType.R_int, 1, "EvID");
		ToReceive(ColumnValueType.R_time, 2);
		ToReceive(ColumnValueType.R_time, 3);
		ToReceive(ColumnValueType.R_time, 4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceive(ColumnValueType.R_int, 7);
		ToReceive(ColumnValueType.R_string, 8);
		ToReceive(ColumnValueType.R_string, 9);
		ToReceive(ColumnValueType.R_int, 10);
		ToReceive(ColumnValueType.R_string, 11);
		// The int that arrives after the column 11 string is passed over with ToIgnore, so the
		// next two ints go to columns 12 and 13.
		ToIgnore(ColumnValueType.R_int);
		ToReceive(ColumnValueType.R_int, 12);
		ToReceive(ColumnValueType.R_int, 13);
		ToReceiveActiveFlag();
		ToWrite(14, 15);
	}
}
