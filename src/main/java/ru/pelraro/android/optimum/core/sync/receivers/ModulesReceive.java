/*
 * Mirrors server modules into the Modules table: a named int ModuleId, a string, two ints, then
 * the active flag.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ModulesReceive extends TableReceive {
	public ModulesReceive() {
		super("Modules");
		ToReceive(ColumnValueType.R_int, 0, "ModuleId");
		ToReceive(ColumnValueType.R_string, 1);
		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_int, 3);
		ToReceiveActiveFlag();
	}
}
