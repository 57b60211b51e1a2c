/*
 * Receives DS_MerObjAttributes rows: AttrId, DictId and Id, the active flag, and OwnerDistID only
 * from version 178 onward.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class MerObjAttributes extends TableReceive {
	public MerObjAttributes(int version) {
		super("DS_MerObjAttributes");
		
		ToReceive(ColumnValueType.R_int, 0, "AttrId");
		ToReceive(ColumnValueType.R_int, 1, "DictId");
		ToReceive(ColumnValueType.R_int, 2, "Id");
		
		ToReceiveActiveFlag();
		
		if (version >= 178)
			ToReceive(ColumnValueType.R_int, 3, "OwnerDistID");
	}
}
