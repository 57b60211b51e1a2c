/*
 * Maps each incoming event record onto the DS_Events columns. The constructor registers a value
 * type and a target column for every field, passing AuthorID and EvID by name, and fixes IDServ to
 * 15.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class EventsTableReceive extends TableReceive {

    /**
     * rowsCount and isFullReceive go straight to the base class, and no other state is kept here.
     */
    public EventsTableReceive(int rowsCount, boolean isFullReceive) {
        super("DS_Events", rowsCount, isFullReceive);
        ToReceive(ColumnValueType.R_int, 0, "AuthorID");	//AuthorID
        ToReceive(ColumnValueType.R_int, 1, "EvID");		//EvID
        ToReceive(ColumnValueType.R_time, 2);				//EvStartDT
        ToReceive(ColumnValueType.R_time, 3);				//EvEndDT
        ToReceive(ColumnValueType.R_time, 4);				//EvLen
        ToReceive(ColumnValueType.R_int, 5);				//EvType
        ToReceive(ColumnValueType.R_int, 6);				//EvPrior
        ToReceive(ColumnValueType.R_int, 7);				//EvAuthor
        ToReceive(ColumnValueType.R_string, 8);				//EvCause
        ToReceive(ColumnValueType.R_string, 9);				//EvInfo
        ToReceive(ColumnValueType.R_int, 10);				//EvUserID
        ToReceive(ColumnValueType.R_string, 11);			//CParam
        // This value has a type but no target column, so the column indices after it go on at 12
        // instead of 13.
        ToIgnore(ColumnValueType.R_int);					//MobUserId
        ToReceive(ColumnValueType.R_int, 12);				//EvStatus
        ToReceive(ColumnValueType.R_int, 13);				//RealUser
        ToReceiveActiveFlag();
        ToWrite(14, Integer.valueOf(15));			//IDServ
    }

}
