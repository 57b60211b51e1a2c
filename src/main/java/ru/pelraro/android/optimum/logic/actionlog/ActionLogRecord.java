/*
 * Holds one action log entry: when it was logged, the action type, action and object identifiers,
 * and a comment. The constructor sets every field, and all fields stay public.
 */
package ru.pelraro.android.optimum.logic.actionlog;

import java.util.Date;

public class ActionLogRecord {
    public Date logDateTime;
    public int actionTypeID;
    public int actionID;
    public int objectID;
    public String comment;

    public ActionLogRecord(Date logDateTime,
        int actionTypeID, int actionID,
        int objectID, String comment)
    {
        this.logDateTime = logDateTime;
        this.actionTypeID = actionTypeID;
        this.actionID = actionID;
        this.objectID = objectID;
        this.comment = comment;
    }
}
