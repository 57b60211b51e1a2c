/*
 * Declares the receive layout for DS_DocsLinks: an int and a string column at positions 0 and 1
 * that also carry names, seven more int columns at positions 2 to 8, an active flag, and the
 * constant 15 written to column 9, the index right after the received ones.
 */
package ru.pelraro.android.optimum.core.recognition.sync.receiverTables;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocsLinksTableReceive extends TableReceive
{
	public DocsLinksTableReceive()
	{
		super("DS_DocsLinks");
		ToReceive(ColumnValueType.R_int, 0, "OwnerDistId");
		ToReceive(ColumnValueType.R_string, 1, "LinkId");
		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_int, 3);
		ToReceive(ColumnValueType.R_int, 4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceive(ColumnValueType.R_int, 7);
		ToReceive(ColumnValueType.R_int, 8);
		
		ToReceiveActiveFlag();
		ToWrite(9, Integer.valueOf(15));
	}
}
