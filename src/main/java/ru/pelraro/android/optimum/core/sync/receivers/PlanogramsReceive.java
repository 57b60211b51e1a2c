/*
 * Mirrors server planogram items into DS_PlanogramItems: a named int PlanogramID and a named
 * string GUID, six ints in columns 2 to 7, a string in column 8, then the active flag.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class PlanogramsReceive extends TableReceive {
    public PlanogramsReceive() {
        super("DS_PlanogramItems");
        ToReceive(ColumnValueType.R_int, 0, "PlanogramID");
        ToReceive(ColumnValueType.R_string, 1, "GUID");
        ToReceive(ColumnValueType.R_int, 2);
        ToReceive(ColumnValueType.R_int, 3);
        ToReceive(ColumnValueType.R_int, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceive(ColumnValueType.R_int, 6);
        ToReceive(ColumnValueType.R_int, 7);
        ToReceive(ColumnValueType.R_string, 8);
        ToReceiveActiveFlag();
    }
}
