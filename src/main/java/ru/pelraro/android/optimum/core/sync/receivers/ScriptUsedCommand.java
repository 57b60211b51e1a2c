/*
 * Builds the DS_Script_Used layout according to protocol version, switching columns 4 and 5
 * between received and written with 0.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ScriptUsedCommand extends TableReceive {

	public ScriptUsedCommand(int version) {
		super("DS_Script_Used");

        ToReceive(ColumnValueType.R_int, 0, "ScriptID");
        ToReceive(ColumnValueType.R_int, 1, "fID");
        ToReceive(ColumnValueType.R_time, 2, "DateUsed");
        ToReceiveActiveFlag();
        ToWrite(3, 15);

        // Example: version 200 writes 0 to column 4 and receives column 5, while version 224
        // receives both, registering 5 before 4.
        if (version < 224) {
            ToWrite(4, 0);
        }

        if (version >= 190) {
            ToReceive(ColumnValueType.R_int, 5);
        } else {
            ToWrite(5, 0);
        }

        if (version >= 224) {
            ToReceive(ColumnValueType.R_int, 4);
        }
	}

}
