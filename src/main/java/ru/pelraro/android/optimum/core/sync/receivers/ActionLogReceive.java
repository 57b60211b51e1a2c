/*
 * Maps incoming action log records onto DS_ActionLog. Positions 0 to 4 and 6 are received,
 * position 5 (UpdateStatus) is written as the constant 15, and an active flag is added.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ActionLogReceive extends TableReceive {

	public ActionLogReceive() {

		// Comment at position 4 is registered without a column name, unlike the other received
		// fields.
		super("DS_ActionLog");

		// LogDate
		ToReceive(ColumnValueType.R_time, 0, "LogDate");

		// ActionTypeID
		ToReceive(ColumnValueType.R_int, 1, "ActionTypeID");

		// ActionID
		ToReceive(ColumnValueType.R_int, 2, "ActionID");

		// ObjectID
		ToReceive(ColumnValueType.R_int, 3, "ObjectID");

		// Comment
		ToReceive(ColumnValueType.R_string, 4);

		// UpdateStatus
		ToWrite(5, Integer.valueOf(15));

		// MasterFID
		ToReceive(ColumnValueType.R_int, 6, "MasterFID");

		ToReceiveActiveFlag();

	}
}
