/*
 * Declares DS_SalesRules_Server as a received table of two named int columns, srID and
 * OwnerDistId.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesServerTable extends TableReceive {

    public SalesRulesServerTable() {
        super("DS_SalesRules_Server");
        ToReceive(ColumnValueType.R_int, 0, "srID");
        ToReceive(ColumnValueType.R_int, 1, "OwnerDistId");
    }
}
