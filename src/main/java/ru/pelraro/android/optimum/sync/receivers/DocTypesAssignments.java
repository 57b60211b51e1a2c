/*
 * Reads DS_DocTypesAssignments rows in this order: the DocTypeId, DictId and Id key, a start time,
 * a second unnamed time at position 4, and finally the active flag.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocTypesAssignments extends TableReceive {

    public DocTypesAssignments() {
        super("DS_DocTypesAssignments");
        
        ToReceive(ColumnValueType.R_int, 0, "DocTypeId");
        ToReceive(ColumnValueType.R_int, 1, "DictId");
        ToReceive(ColumnValueType.R_int, 2, "Id");
        
        ToReceive(ColumnValueType.R_time, 3, "StartedDate");
        ToReceive(ColumnValueType.R_time, 4);

        ToReceiveActiveFlag();
    }
}
