/*
 * Sets up receipt of the Modules table: a module id, name, module type, subsystem type and the
 * active flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class ModulesReceive extends TableReceive
{
	public ModulesReceive()
	{
		super("Modules");
		
		ToReceive(ColumnValueType.R_int, 0, "ModuleId");
		ToReceive(ColumnValueType.R_string, 1); // ModuleName
		ToReceive(ColumnValueType.R_int, 2); // ModuleType
		ToReceive(ColumnValueType.R_int, 3); // SubSystemType
		ToReceiveActiveFlag();
	}
}
