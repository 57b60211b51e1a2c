/*
 * Sets up receipt of the DS_MobUsers table: a name, start and end times, a fixed 15 at index 3,
 * and the active flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class MobileUsersTableReceive extends TableReceive
{

	public MobileUsersTableReceive()
	{
		super("DS_MobUsers");
		
		ToReceive(ColumnValueType.R_string, 0); // fName
		ToReceive(ColumnValueType.R_time, 1, "StartDate");
		ToReceive(ColumnValueType.R_time, 2); // EndDate
		ToWrite(3, 15);
		ToReceiveActiveFlag();
	}
}
