/*
 * Maps received script-usage rows onto DS_Script_Used by registrations alone: script id, fID and
 * date used, an active flag, then ToWrite(3, 15).
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ScriptUsedCommand extends TableReceive {
	public ScriptUsedCommand() {
		super("DS_Script_Used");
		ToReceive(ColumnValueType.R_int, 0, "ScriptID");
		ToReceive(ColumnValueType.R_int, 1, "fID");
		ToReceive(ColumnValueType.R_time, 2, "DateUsed");
		ToReceiveActiveFlag();
		ToWrite(3, 15);
	}
}
