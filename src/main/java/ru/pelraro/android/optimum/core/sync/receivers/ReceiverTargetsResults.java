/*
 * Registers the DS_TargetsResults columns for the base receiver, keyed by TargetID and ObjectID,
 * listed in a different order from the column indexes they fill.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_double;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverTargetsResults extends TableReceive {
	
	public ReceiverTargetsResults() {
		super("DS_TargetsResults");
		
		ToReceive(R_int, 0, "TargetID");
		ToReceive(R_int, 3, "ObjectID");
		ToReceive(R_time, 2); // ResultDate
		ToReceive(R_double, 1); // Result
		ToReceiveActiveFlag(); // fState
		ToReceive(R_double, 4); // RelatedTarget
	}

}
