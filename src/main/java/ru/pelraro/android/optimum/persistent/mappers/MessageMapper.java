/*
 * Writes Message objects into DS_Messages with a single REPLACE statement. Reading is not
 * supported, because the fetch query is empty and no parameters are supplied. put first marks the
 * message with state 2, then binds its fields in column order, and closes the statement whatever
 * the outcome.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class MessageMapper extends ReflectionMapper<Message>
{

	public MessageMapper()
	  throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	/**
	 * фетч всего не нужен
	 */
	@Override
	protected Object[] getParameters(Object masterObj) {
		return new Object[]{};
	}

	@Override
	protected String getFetchQuery() {
		return "";
	}

    @Override
    public void put(SQLiteDatabase db, Message message, Object masterObj) throws SQLiteException, IOException {
        // The state is changed on the object before binding, so both the message in memory and the
        // stored State column carry 2.
        message.setState(2);

        SQLiteStatement stmt = null;
        try
        {
            // REPLACE inserts the row, or replaces an existing row that clashes on a unique
            // constraint, so saving the same message twice does not add a second row.
            stmt = db.compileStatement(
			  "REPLACE INTO DS_Messages " +
				          "(MasterFID, ID, Date, Type, Message, Status, ClientID, State)" +
			  "VALUES (?,?,?,?, ?,?,?,?)");
        
            stmt.bindLong(1, message.masterFID());
            stmt.bindLong(2, message.id());
            // The date is stored as the double produced by DateUtil.to, not as text.
            stmt.bindDouble(3, DateUtil.to(message.dateTime()));
            stmt.bindLong(4, message.type());
            stmt.bindString(5, message.msgText());
            stmt.bindLong(6, message.status());
            stmt.bindLong(7, message.clientID());
            stmt.bindLong(8, message.state());

            stmt.execute();
        }
        catch (Exception e)
        {
            Logger.error("MessageMapper", "put failed", e);
            // SQLite errors propagate unchanged. Any other failure, such as an
            // IllegalArgumentException from bindString when msgText is null, is wrapped in an
            // IOException, so callers see only the two declared types.
            if (e instanceof SQLiteException)
                throw (SQLiteException) e;
            throw new IOException("put failed", e);
        } finally {
			if (stmt != null) stmt.close();
		}
    }
}
