/*
 * Mirrors server mobile users into DS_MobUsers: a string, a named StartDate, another time, the
 * constant 15 in column 3, then the active flag.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class MobileUsersTableReceive extends TableReceive {
    public MobileUsersTableReceive() {
        super("DS_MobUsers");
        ToReceive(ColumnValueType.R_string, 0);
        ToReceive(ColumnValueType.R_time, 1, "StartDate");
        ToReceive(ColumnValueType.R_time, 2);
        ToWrite(3, Integer.valueOf(15));
        ToReceiveActiveFlag();
    }
}
