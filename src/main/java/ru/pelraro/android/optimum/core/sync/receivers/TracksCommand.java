/*
 * Declares how DS_Tracks rows are received: the master ID, PointDate read as R_key_date, three
 * doubles, three ints and the active flag, with no local writes or overridden handling.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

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
