/*
 * Registers three named integer key columns for DS_MerObjAttributes (AttrId, DictId and Id), plus
 * the active flag.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class MerObjAttributes extends TableReceive {

    public MerObjAttributes() {
        super("DS_MerObjAttributes");

        ToReceive(ColumnValueType.R_int, 0, "AttrId"); //AttrId
        ToReceive(ColumnValueType.R_int, 1, "DictId"); //DictId
        ToReceive(ColumnValueType.R_int, 2, "Id"); //Id
        ToReceiveActiveFlag();

    }

}
