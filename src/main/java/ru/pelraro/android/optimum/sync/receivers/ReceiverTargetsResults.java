/*
 * Receives DS_TargetsResults keyed by TargetID and ObjectID. Columns are registered in the order
 * 0, 3, 2, 1, the active flag, then 4, not by position.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverTargetsResults extends TableReceive {
	
	public ReceiverTargetsResults() {
		super("DS_TargetsResults");
		ToReceive(ColumnValueType.R_int, 0, "TargetID");
		ToReceive(ColumnValueType.R_int, 3, "ObjectID");
		ToReceive(ColumnValueType.R_time, 2);
		ToReceive(ColumnValueType.R_double, 1);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_double, 4);
	}
}
