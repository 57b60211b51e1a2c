/*
 * Writes and reads message rows in DS_MESSAGES. On fetch, a message ID is split into two query
 * parameters that select one row by ID and MasterFID. On put, the message's state is first reduced
 * to 1 or 2. The row is then written with REPLACE, and null begin and end dates are turned into a
 * fallback value or SQL NULL. Failures are logged and come out as SQLiteException or IOException.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Mapper for messages.
 */
public class MessageMapper extends ReflectionMapper<Message> {

    public MessageMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    /**
     * Order matters: the fetch query's placeholders are ID first, then MasterFID, so the array is
     * [id, masterFid]; any id that is not a Messages.MessageID becomes [-1, -1].
     */
    @Override
    protected Object[] getParameters(Object id) {
        if (id instanceof Messages.MessageID)
            return new Object[]{((Messages.MessageID)id).id, ((Messages.MessageID)id).masterFid};
        else
            return new Object[]{-1, -1};
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT MasterFID, ID, Date, Type, Message, Status, " +
                "ClientID, State, MessageDateBegin, MessageDateEnd " +
                "FROM DS_MESSAGES " +
                "WHERE ID == ? AND MasterFID = ?;";
    }

    @Override
    public void put(SQLiteDatabase db, Message object, Object flag) throws SQLiteException, IOException {
        // The state is normalised on the passed object itself, before anything is written, so the
        // caller sees the new state even if the write fails; for example 15 becomes 1, 1 stays 1,
        // and 7 becomes 2.
        if (object.state() == 15 || object.state() == 1) {
            object.setState(1);
        } else {
            object.setState(2);
        }

        SQLiteStatement stmt = null;
        try {
            // REPLACE removes any existing row that clashes on a unique key before inserting, so
            // the same call serves for both new and changed messages.
            stmt = db.compileStatement(
                    "REPLACE INTO DS_Messages (MasterFID, ID, Date, " +
                            "Type, Message, Status, ClientID, State, MessageDateBegin, " +
                            "MessageDateEnd)" +
                            "VALUES (?,?,?,?, ?,?,?,?,?,?)");
            stmt.bindLong(1, object.masterFID());
            stmt.bindLong(2, object.id());
            stmt.bindDouble(3, DateUtils.to(object.dateTime()));
            stmt.bindLong(4, object.type());
            stmt.bindString(5, object.msgText());
            stmt.bindLong(6, object.status());
            stmt.bindLong(7, object.clientID());
            stmt.bindLong(8, object.state());

            // A missing begin date falls back to the message's own dateTime, so column 9 is never
            // NULL.
            Date dateBegin = object.getDateBegin();
            if (dateBegin == null) {
                stmt.bindDouble(9, DateUtils.to(object.dateTime()));
            } else {
                stmt.bindDouble(9, DateUtils.to(dateBegin));
            }
            Date dateEnd = object.getDateEnd();
            // A missing end date is stored as SQL NULL rather than a fallback.
            if (dateEnd == null) {
                stmt.bindNull(10);
            } else {
                stmt.bindDouble(10, DateUtils.to(dateEnd));
            }
            stmt.execute();
        } catch (Exception e) {
            Logger.error("MessageMapper", "put failed", e);
            // Every failure is logged first. SQLite errors are rethrown unchanged, and any other
            // exception is wrapped in an IOException so that it fits the declared throws clause.
            if (e instanceof SQLiteException)
                throw (SQLiteException) e;
            throw new IOException("put failed", e);
        } finally {
            // The compiled statement is closed on every path, including after a failed compile,
            // where stmt is still null.
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
