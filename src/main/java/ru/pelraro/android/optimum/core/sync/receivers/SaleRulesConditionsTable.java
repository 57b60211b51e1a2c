/*
 * Registers eight positional columns for DS_SalesRulesConditions and names the first four.
 * Position 7 is named only for newer protocol versions.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SaleRulesConditionsTable extends TableReceive {
    public SaleRulesConditionsTable(int version)
    {
        super("DS_SalesRulesConditions");

        ToReceive(ColumnValueType.R_int,0, "RuleID");
        ToReceive(ColumnValueType.R_int,1, "Type");
        ToReceive(ColumnValueType.R_int,2, "TypeID");
        ToReceive(ColumnValueType.R_int,3, "ObjID");
        ToReceive(ColumnValueType.R_double,4);
        ToReceive(ColumnValueType.R_int,5);
        ToReceive(ColumnValueType.R_int,6);
        // From version 194, position 7 is stored as Flags; before that it is registered without a
        // name.
        if (version >= 194) {
            ToReceive(ColumnValueType.R_int,7, "Flags");
        } else {
            ToReceive(ColumnValueType.R_int,7);
        }
    }
}
