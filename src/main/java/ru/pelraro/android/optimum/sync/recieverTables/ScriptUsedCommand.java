/*
 * Receives script usage rows into DS_Script_Used: script ID, fID, usage date and the active flag,
 * with State written as the fixed value 15.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class ScriptUsedCommand extends TableReceive {

	public ScriptUsedCommand() {
		super("DS_Script_Used");

		ToReceive(ColumnValueType.R_int, COL.ScriptServerID, "ScriptID");
		ToReceive(ColumnValueType.R_int, COL.ScriptMasterId, "fID");
		ToReceive(ColumnValueType.R_time, COL.DateUsed, "DateUsed");
		ToReceiveActiveFlag();
		ToWrite(COL.State, 15);
	}
	
	public interface COL {
		int ScriptServerID = 0;
		int ScriptMasterId = 1;
		int DateUsed = 2;
		int State = 3;
	}
}
