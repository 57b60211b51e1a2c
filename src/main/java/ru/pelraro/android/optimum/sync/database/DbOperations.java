/*
 * Factory methods that each return a new DbOperation made of one fixed SQL statement plus the
 * values for its ? placeholders, in order. Nothing is executed here; the caller runs the operation
 * against the database it holds.
 */
package ru.pelraro.android.optimum.sync.database;

import ru.pelraro.android.optimum.database.persistent.DbOperation;

public class DbOperations {

	
	/**
	 * The single value is bound into IN (?), so this matches only rows whose fState equals that
	 * one value.
	 */
	public static DbOperation getUnsentPasswords() {
	    return new DbOperation(
	        " SELECT Password, StartDate, EndDate FROM DS_MobUsers WHERE fState IN (?)",
	        4
	        );
	}
	
	public static DbOperation getClientVersions() {
	    return new DbOperation(
	        " SELECT FileName, Version, Build FROM DS_ClientFileVersions WHERE fState = ?",
	        2
	        );
	}
	
	public static DbOperation getWorkingDays(int masterFid) {
	    return new DbOperation(
	        "SELECT ScheduleDate FROM DS_Schedule WHERE ResultId = 0 AND MasterFid = ?",
	        masterFid
	        );
	}
	
    public static DbOperation getClientVersion(String fileName) {
        return new DbOperation(
            " SELECT Version, Build FROM DS_ClientFileVersions  WHERE FileName = ?",
            fileName        
            );
    }
	
    /**
     * fState is always written as 2, the same value getClientVersions filters on, so every row
     * added here is returned by that query; OR REPLACE makes SQLite delete any existing row that
     * conflicts on a unique constraint before inserting.
     */
    public static DbOperation addClientVersion(String fileName, int version, int build) {
        return new DbOperation(
            "INSERT OR REPLACE INTO DS_ClientFileVersions(FileName, Version, Build, fState) VALUES (?, ?, ?, ?) ", 
            fileName,
            version,
            build,
            2
            );
    }
    
    /**
     * The time column is the log time minus its session's StartDate, e.g. 100.5 - 100.0 gives 0.5.
     * Because of the LEFT JOIN, a log row with no matching session is still returned, but its time
     * is NULL.
     */
    public static DbOperation getSyncMessages(long sessionId) {
        return new DbOperation(
            "SELECT DS_SyncLogs.id, DS_SyncLogs.sid, DS_SyncLogs.message, "
            + "DS_SyncLogs.severity, DS_SyncLogs.command, DS_SyncLogs.time - DS_SyncSession.StartDate AS time, "
            + "DS_SyncLogs.size FROM DS_SyncLogs LEFT JOIN DS_SyncSession on DS_SyncSession.id = DS_SyncLogs.sid "
            + "WHERE DS_SyncLogs.sid = ?",
            sessionId
            );
    }
	
	/**
	 * Returns one database index's sessions, newest first; the result columns are NULL for
	 * sessions that have no DS_SyncResults row.
	 */
	public static DbOperation getSyncSessions (int databaseIndex) {
	    return new DbOperation(
	            "SELECT "
	            + "session.id, session.SyncType, session.StartDate, result.DateEnd, " 
	            + " session.isFull, session.isAuto, session.ChannelType, result.SyncResult, result.InBytes, result.OutBytes " 
	            + " FROM DS_SyncSession session "
	            + " LEFT JOIN DS_SyncResults result on session.id = result.sid" 
	            + " WHERE session.DatabaseIndex = ?"
	            + " ORDER BY StartDate DESC ",
	            databaseIndex
	            );
	}
	
	public static DbOperation getfiftyoneAttribute(){
	     return new DbOperation(
	    		 "SELECT AttrValueID FROM DS_FacesAttributes WHERE AttrID = '51'");
	}
}
