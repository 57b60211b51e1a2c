/*
 * Receives DS_Sales_History rows: an integer, a time value and two integers, all named, then an
 * unnamed double, followed by the active-flag column.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesHistoryTableReceive extends TableReceive {

    public SalesHistoryTableReceive() {
        super("DS_Sales_History");

        ToReceive(ColumnValueType.R_int, 0, "fID");
        ToReceive(ColumnValueType.R_time, 1, "vDate");
        ToReceive(ColumnValueType.R_int, 2, "DictID");
        ToReceive(ColumnValueType.R_int, 3, "ID");
        ToReceive(ColumnValueType.R_double, 4);
        ToReceiveActiveFlag();
    }
}
