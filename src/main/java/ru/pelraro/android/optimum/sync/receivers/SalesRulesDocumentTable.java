/*
 * Receives DS_SalesRulesDocuments with three named integer columns; position 3 is not read and is
 * always written as 15.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesDocumentTable extends TableReceive {

	public SalesRulesDocumentTable() {
		super("DS_SalesRulesDocuments");
		
		ToReceive(ColumnValueType.R_int, 0, "RuleID");
		ToReceive(ColumnValueType.R_int, 1, "MasterFid");
		ToReceive(ColumnValueType.R_int, 2, "OrId");
		ToWrite(3, Integer.valueOf(15));
	}
}
