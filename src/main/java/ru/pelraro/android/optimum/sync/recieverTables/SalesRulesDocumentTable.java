/*
 * Declares how received rows go into DS_SalesRulesDocuments: three integer columns RuleID,
 * MasterFid and OrId at positions 0 to 2, followed by ToWrite(3, 15).
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class SalesRulesDocumentTable extends TableReceive {

	public SalesRulesDocumentTable() {
		super("DS_SalesRulesDocuments");
		ToReceive(ColumnValueType.R_int, 0, "RuleID");
		ToReceive(ColumnValueType.R_int, 1, "MasterFid");
		ToReceive(ColumnValueType.R_int, 2, "OrId");
		ToWrite(3, 15);
	}
}
