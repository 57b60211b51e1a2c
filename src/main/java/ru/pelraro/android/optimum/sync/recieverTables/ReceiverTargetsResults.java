/*
 * Receives target result rows into DS_TargetsResults, with TargetID and ObjectID as the named
 * columns.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class ReceiverTargetsResults extends TableReceive {

    public ReceiverTargetsResults(int srvDBVersion) {
        super("DS_TargetsResults");
        ToReceive(ColumnValueType.R_int, 0, "TargetID");
        ToReceive(ColumnValueType.R_int, 3, "ObjectID");
        ToReceive(ColumnValueType.R_time, 2);
        ToReceive(ColumnValueType.R_double, 1);
        ToReceiveActiveFlag();
        // Servers before schema version 155 send no column 4, so it is written as 0.0.
        if (srvDBVersion >= 155) {
            ToReceive(ColumnValueType.R_double, 4);
        } else {
            ToWrite(4, 0.0);
        }
    }

}
