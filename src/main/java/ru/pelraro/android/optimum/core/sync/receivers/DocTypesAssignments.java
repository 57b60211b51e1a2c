/*
 * Maps incoming document-type assignments onto DS_DocTypesAssignments: positions 0 to 4, where
 * EndDate has no column name, plus an active flag.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocTypesAssignments extends TableReceive {

	public DocTypesAssignments() {
		super("DS_DocTypesAssignments");

		// DocTypeId
		ToReceive(ColumnValueType.R_int, 0, "DocTypeId");

		// DictId
		ToReceive(ColumnValueType.R_int, 1, "DictId");

		// Id
		ToReceive(ColumnValueType.R_int, 2, "Id");

		// StartedDate
		ToReceive(ColumnValueType.R_time, 3, "StartedDate");

		// EndDate
		ToReceive(ColumnValueType.R_time, 4);

		// ActiveFlag
		ToReceiveActiveFlag();
	}
}
