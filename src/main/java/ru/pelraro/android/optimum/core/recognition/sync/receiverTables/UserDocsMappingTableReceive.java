/*
 * Builds the receive layout for DS_UserDocsMapping, whose column set depends on the database
 * version passed in.
 */
package ru.pelraro.android.optimum.core.recognition.sync.receiverTables;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class UserDocsMappingTableReceive extends TableReceive
{
	public UserDocsMappingTableReceive(int dbVersion)
	{
		super("DS_UserDocsMapping");
		ToReceive(ColumnValueType.R_int, 0, "UserDocTypeID");
		ToReceive(ColumnValueType.R_int, 1, "UserDocField");
		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_int, 3);
		ToReceiveActiveFlag();
		// Columns 4 to 6 are received only when dbVersion is 187 or higher; for older versions the
		// layout ends after the active flag.
		if (dbVersion >= 187) {
			ToReceive(ColumnValueType.R_int, 4);
			ToReceive(ColumnValueType.R_string, 5);
			ToReceive(ColumnValueType.R_int, 6);
		}
	}
}
