/*
 * Declares how DS_SalesRulesSaledHistory rows are received: three named ints and the double Value
 * come from the stream, and column 4 is filled through ToWrite with 15.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesSaledHistoryTable extends TableReceive {

    public SalesRulesSaledHistoryTable() {
        super("DS_SalesRulesSaledHistory");
        ToReceive(TableReceive.ColumnValueType.R_int, 0, "SrID");
        ToReceive(TableReceive.ColumnValueType.R_int, 1, "ID");
        ToReceive(TableReceive.ColumnValueType.R_int, 2, "Mfid");
        ToReceive(TableReceive.ColumnValueType.R_double, 3, "Value");
        ToWrite(4, 15);
    }

}
