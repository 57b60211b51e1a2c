/*
 * Declares the column layout for receiving DS_Events rows, keyed by AuthorID and EvID, with the
 * row count and full-receive flag given by the caller.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class EventsTableReceive extends TableReceive {

	public EventsTableReceive(int itemCount, boolean isFullReceive) {
		super("DS_Events", itemCount, isFullReceive);
		int colID = 0;
		ToReceive(ColumnValueType.R_int,colID++, "AuthorID");
		ToReceive(ColumnValueType.R_int,colID++, "EvID");
		ToReceive(ColumnValueType.R_time,colID++);
		ToReceive(ColumnValueType.R_time,colID++);
		ToReceive(ColumnValueType.R_time,colID++);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceive(ColumnValueType.R_string,colID++);
		ToReceive(ColumnValueType.R_string,colID++);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceive(ColumnValueType.R_string,colID++);
		// The ignored value takes no column index, so the next column is 12; after the last
		// declaration colID is 14, which is what ToWrite receives.
		ToIgnore(ColumnValueType.R_int);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceive(ColumnValueType.R_int,colID++);
		ToReceiveActiveFlag();
		ToWrite(colID, 15);
	}

}
