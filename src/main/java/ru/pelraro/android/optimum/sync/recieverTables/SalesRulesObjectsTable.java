/*
 * Registers the DS_SalesRulesObjects columns for receiving: RuleID, ObjDictID and ObjID integers
 * followed by three doubles, with the active flag added only for versions below 128.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class SalesRulesObjectsTable extends TableReceive {
	public SalesRulesObjectsTable(int version) {
		super("DS_SalesRulesObjects");
		ToReceive(ColumnValueType.R_int, 0, "RuleID");
		ToReceive(ColumnValueType.R_int, 1, "ObjDictID");
		ToReceive(ColumnValueType.R_int, 2, "ObjID");
		ToReceive(ColumnValueType.R_double, 3);
		ToReceive(ColumnValueType.R_double, 4);
		ToReceive(ColumnValueType.R_double, 5);
		if (version < 128) {
            ToReceiveActiveFlag();
        }
	}
}
