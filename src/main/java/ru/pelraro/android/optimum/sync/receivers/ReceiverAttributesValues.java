/*
 * Registers DS_AttributesValues columns keyed by the named AttrID and AttrValueID. Two strings, an
 * integer, the active flag and a final string in column 5 follow.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverAttributesValues extends TableReceive {
	
	public ReceiverAttributesValues() {
		super("DS_AttributesValues");
				
		ToReceive(ColumnValueType.R_int, 0, "AttrID");
		ToReceive(ColumnValueType.R_int, 1, "AttrValueID");
		ToReceive(ColumnValueType.R_string, 2);
		ToReceive(ColumnValueType.R_string, 3);
		ToReceive(ColumnValueType.R_int, 4);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_string, 5);
	}

}
