/*
 * Declares how rows of the DS_DocAttachmentsAttributes table are received: five typed columns at
 * positions 0 to 4, the first three also given names, then an active flag, with the constant 15
 * written to column 5.
 */
package ru.pelraro.android.optimum.core.recognition.sync.receiverTables;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocsAttachmentsAttributesTableReceive extends TableReceive
{
	public DocsAttachmentsAttributesTableReceive()
	{
		super("DS_DocAttachmentsAttributes");
		ToReceive(ColumnValueType.R_int, 0, "OwnerDistId");
		ToReceive(ColumnValueType.R_string, 1, "GUID");
		ToReceive(ColumnValueType.R_int, 2, "AttrID");
		ToReceive(ColumnValueType.R_int, 3);
		ToReceive(ColumnValueType.R_string, 4);
		ToReceiveActiveFlag();
		ToWrite(5, Integer.valueOf(15));
	}

}
