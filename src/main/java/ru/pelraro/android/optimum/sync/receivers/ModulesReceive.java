/*
 * Registers the Modules table columns with ModuleId as the only named column, followed by name,
 * type and parent, plus the active flag.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ModulesReceive extends TableReceive {
	
	public ModulesReceive() {
		super("Modules");

		ToReceive(ColumnValueType.R_int, 0, "ModuleId");	//ModuleId
		ToReceive(ColumnValueType.R_string, 1);				//ModuleName
		ToReceive(ColumnValueType.R_int, 2);				//ModuleTypeId
		ToReceive(ColumnValueType.R_int, 3);				//ParentId
		ToReceiveActiveFlag();
	}

}
