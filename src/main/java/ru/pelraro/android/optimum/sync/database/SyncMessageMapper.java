/*
 * Loads one SyncMessage by its log id through ReflectionMapper. getParameters binds the id to the
 * single ? in getFetchQuery, and the query reports time relative to the start of the message's
 * session.
 */
package ru.pelraro.android.optimum.sync.database;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.sync.log.SyncMessage;

class SyncMessageMapper extends ReflectionMapper<SyncMessage> {

    public SyncMessageMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }
    
    @Override
    protected Object[] getParameters(Object id) {
        return new Object[] { id };
    }

    @Override
    protected String getFetchQuery() {
        // The LEFT JOIN keeps a log row whose session is missing, but its time is then NULL.
        return "SELECT DS_SyncLogs.id, DS_SyncLogs.sid, DS_SyncLogs.message, DS_SyncLogs.severity, DS_SyncLogs.command, DS_SyncLogs.time - DS_SyncSession.StartDate AS time " +
                "FROM DS_SyncLogs LEFT JOIN DS_SyncSession on DS_SyncSession.id = DS_SyncLogs.sid " +
                "WHERE DS_SyncLogs.id = ?";       
    }
}
