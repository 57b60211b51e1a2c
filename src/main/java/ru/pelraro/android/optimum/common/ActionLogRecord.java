/*
 * Mutable holder for one journal entry (time, action type, action code, object id and comment),
 * built by ActionLog.logRecord and passed to PersistentFacade.
 */
package ru.pelraro.android.optimum.common;

import java.util.Date;

/**
 * Запись в журнале действий
 *
 */
public class ActionLogRecord {
	public Date logDateTime;
	public int actionTypeID;
	public int actionID;
	public int objectID;
	public String comment;
	
  	public ActionLogRecord(Date logDateTime, int actionTypeID, int actionID, int objectID, String comment) {
  		this.logDateTime = logDateTime;
  		this.actionTypeID = actionTypeID;
  		this.actionID = actionID;
  		this.objectID = objectID;
  		this.comment = comment;
  	}	
	
}
