/*
 * Registers DS_Attributes columns with attrId as the only named column. The active flag comes
 * after Visible, and four more columns follow it.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverAttributes extends TableReceive {

    public ReceiverAttributes() {
        super("DS_Attributes");

        ToReceive(ColumnValueType.R_int, 0, "attrId");      //attrId
        ToReceive(ColumnValueType.R_int, 1);                // AttrListID
        // Column 3 is registered before column 2, so the call order here does not follow column
        // index order.
        ToReceive(ColumnValueType.R_string, 3);             // AttrName
        ToReceive(ColumnValueType.R_int, 2);                // AttrType
        ToReceive(ColumnValueType.R_string, 4);             // DefaultValue
        ToReceive(ColumnValueType.R_int, 5);                // Visible
        ToReceiveActiveFlag();
        ToReceive(ColumnValueType.R_string, 6);             // V_AttrName
        ToReceive(ColumnValueType.R_int, 7);                // AttrGroup
        ToReceive(ColumnValueType.R_int, 8);                // EiisType
        ToReceive(ColumnValueType.R_int, 9);                // Mandatory
    }

}
