package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

/**
 * class for reveive & store DS_ActionLog
 */
public class ActionLogReceive extends TableReceive {

	public ActionLogReceive() {
		super("DS_ActionLog");
		ToReceive(ColumnValueType.R_time, 0, "LogDate");				// 0
		ToReceive(ColumnValueType.R_int, 1, "ActionTypeID");			// 1
		ToReceive(ColumnValueType.R_int, 2, "ActionID");				// 2
		ToReceive(ColumnValueType.R_int, 3, "ObjectID");				// 3
		ToReceive(ColumnValueType.R_string, 4);							// 4
		// Column 5 is not received, a constant is written instead
		ToWrite(5, Integer.valueOf(15)); 								// 5
		ToReceive(ColumnValueType.R_int, 6, "MasterFID");				// 6
		
		// The active flag is received after column 6, matching the order of fields in the stream.
		ToReceiveActiveFlag();
	}

}
