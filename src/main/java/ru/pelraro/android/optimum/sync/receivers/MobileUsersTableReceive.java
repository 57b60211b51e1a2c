/*
 * Registers DS_MobUsers columns: the user name, a StartDate time column passed by name, an end
 * time, IDServ fixed to 15 in column 3, and the active flag last.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class MobileUsersTableReceive extends TableReceive {

    public MobileUsersTableReceive() {
        super("DS_MobUsers");

        ToReceive(ColumnValueType.R_string, 0);             //UserName
        ToReceive(ColumnValueType.R_time, 1, "StartDate");  //StartDate
        ToReceive(ColumnValueType.R_time, 2);               //EndDate

        ToWrite(3, Integer.valueOf(15));                    //IDServ

        ToReceiveActiveFlag();                              //ActiveVersion
    }

}
