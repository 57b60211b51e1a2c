/*
 * Describes how each DS_ActionLog row is read from the sync stream: fields 0–4 and 6 are received
 * in call order, position 5 is filled with a fixed value instead of being read, and the active
 * flag comes last.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ActionLogReceive extends TableReceive {

    public ActionLogReceive() {
        super("DS_ActionLog");
        
        ToReceive(ColumnValueType.R_time, 0, "LogDate");
        ToReceive(ColumnValueType.R_int, 1, "ActionTypeID");
        ToReceive(ColumnValueType.R_int, 2, "ActionID");
        ToReceive(ColumnValueType.R_int, 3, "ObjectID");
        ToReceive(ColumnValueType.R_string, 4);
        
        ToWrite(5, Integer.valueOf(15));
        ToReceive(ColumnValueType.R_int, 6, "MasterFID");        
        
        ToReceiveActiveFlag();
    }
}
