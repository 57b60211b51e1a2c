/*
 * Receives sales rule conditions into DS_SalesRulesConditions: four named integer columns, then a
 * double and three unnamed integers, read in stream position order.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SaleRulesConditionsTable extends TableReceive {

    public SaleRulesConditionsTable() {
        super("DS_SalesRulesConditions");

        ToReceive(ColumnValueType.R_int, 0, "RuleID");
        ToReceive(ColumnValueType.R_int, 1, "Type");
        ToReceive(ColumnValueType.R_int, 2, "TypeID");
        ToReceive(ColumnValueType.R_int, 3, "ObjID");
        ToReceive(ColumnValueType.R_double, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceive(ColumnValueType.R_int, 6);
        ToReceive(ColumnValueType.R_int, 7);
    }
}
