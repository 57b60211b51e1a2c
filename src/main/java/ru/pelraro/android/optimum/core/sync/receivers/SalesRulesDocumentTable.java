/*
 * Declares how DS_SalesRulesDocuments rows are taken from the sync stream; column 3 is not
 * received but filled through ToWrite with 15.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesDocumentTable extends TableReceive {

    public SalesRulesDocumentTable(int protocolVersion) {
        super("DS_SalesRulesDocuments");
        ToReceive(ColumnValueType.R_int, 0, "RuleID");
        ToReceive(ColumnValueType.R_int, 1, "MasterFid");
        ToReceive(ColumnValueType.R_int, 2, "OrId");
        ToWrite(3, 15);

        // Columns 4 and 5 are read only at protocol version 180 or higher; below that they are not
        // registered at all.
        if (protocolVersion >= 180) {
            ToReceive(ColumnValueType.R_int, 4);
            ToReceive(ColumnValueType.R_int, 5);
        }
    }
}
