/*
 * Registers the columns of DS_SalesRulesConditions for receiving: seven fixed columns, the active
 * flag only for versions below 128, and an integer column 7 from version 138 on; versions 128 to
 * 137 get neither.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class SaleRulesConditionsTable extends TableReceive {
	public SaleRulesConditionsTable(int version) {
		super("DS_SalesRulesConditions");
		ToReceive(ColumnValueType.R_int, 0, "RuleID");
		ToReceive(ColumnValueType.R_int, 1, "Type");
		ToReceive(ColumnValueType.R_int, 2, "TypeID");
		ToReceive(ColumnValueType.R_int, 3, "ObjID");
		ToReceive(ColumnValueType.R_double, 4);
		ToReceive(ColumnValueType.R_int, 5);
		ToReceive(ColumnValueType.R_int, 6);
		if (version < 128) {
            ToReceiveActiveFlag();
        }
		if (version >= 138) {
            ToReceive(ColumnValueType.R_int, 7);
        }
	}
}
