/*
 * Declares TerritoryChangeErrors as a received table of agent, client and action int columns plus
 * a text column, with no handling beyond the base class.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class TerritoryChangeErrorsTableReceive extends TableReceive {

    public TerritoryChangeErrorsTableReceive() {
        super("TerritoryChangeErrors");
        ToReceive(TableReceive.ColumnValueType.R_int, 0, "agentId");
        ToReceive(TableReceive.ColumnValueType.R_int, 1, "clientId");
        ToReceive(TableReceive.ColumnValueType.R_int, 2, "action");
        ToReceive(TableReceive.ColumnValueType.R_string, 3, "text");
    }
}
