/*
 * Receives DS_SalesRulesObjects rows in stream order: three named integer columns, followed by
 * three unnamed double columns.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesObjectsTable extends TableReceive {

	public SalesRulesObjectsTable() {
		super("DS_SalesRulesObjects");
		
		ToReceive(ColumnValueType.R_int, 0, "RuleID");
		ToReceive(ColumnValueType.R_int, 1, "ObjDictID");
		ToReceive(ColumnValueType.R_int, 2, "ObjID");
		ToReceive(ColumnValueType.R_double, 3);
		ToReceive(ColumnValueType.R_double, 4);
		ToReceive(ColumnValueType.R_double, 5);
	}
}
