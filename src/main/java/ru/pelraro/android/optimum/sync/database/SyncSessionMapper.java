/*
 * Loads one SyncSession with its result figures through ReflectionMapper, using a composite key of
 * database index and session id. Sessions without a DS_SyncResults row still load, with NULL
 * result columns.
 */
package ru.pelraro.android.optimum.sync.database;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.sync.log.SyncSession;

class SyncSessionMapper extends ReflectionMapper<SyncSession> {

    public SyncSessionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }
    
    @Override
    protected Object[] getParameters(Object id) {
        // The id must be a SyncSession.ID, or the cast throws ClassCastException. The array order
        // must match the query's placeholders: database index first, then session id.
        SyncSession.ID sessionId = (SyncSession.ID) id;
        return new Object[] {sessionId.getDatabaseIndex(), sessionId.getSessionID() };
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT "
               + "session.id, session.SyncType, session.StartDate, result.DateEnd, " 
               + " session.isFull, session.isAuto, session.ChannelType, result.SyncResult, result.InBytes, result.OutBytes " 
               + " FROM DS_SyncSession session "
               + " LEFT JOIN DS_SyncResults result on session.id = result.sid" 
               + " WHERE session.DatabaseIndex = ? AND session.id = ?"
               + " ORDER BY StartDate DESC ";
    }

}
