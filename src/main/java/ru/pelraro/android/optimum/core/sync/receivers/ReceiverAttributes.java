/*
 * Mirrors server attributes into DS_Attributes. Columns 3 and 2 are registered in swapped order,
 * and the active flag sits between columns 5 and 6, so the registration order differs from the
 * column numbering and must be kept when editing.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverAttributes extends TableReceive {
    public ReceiverAttributes() {
        super("DS_Attributes");
        ToReceive(ColumnValueType.R_int, 0, "attrId");
        ToReceive(ColumnValueType.R_int, 1);
        ToReceive(ColumnValueType.R_string, 3);
        ToReceive(ColumnValueType.R_int, 2);
        ToReceive(ColumnValueType.R_string, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceiveActiveFlag();
        ToReceive(ColumnValueType.R_string, 6);
        ToReceive(ColumnValueType.R_int, 7);
        ToReceive(ColumnValueType.R_int, 8);
        ToReceive(ColumnValueType.R_int, 9);
    }
}
