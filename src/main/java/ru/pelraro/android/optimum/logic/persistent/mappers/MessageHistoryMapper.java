/*
 * Writes one history entry for a message into DS_Messages_History. The Message passed as key
 * supplies MasterFID and mID, and the history object supplies the other columns. Only put does
 * work: the fetch query is empty and no parameters are given.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.log.Logger;

public class MessageHistoryMapper
		extends
			ReflectionMapper<MessageHistory>
{
	public MessageHistoryMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		super();
	}

	@Override
	protected Object[] getParameters(Object key)
	{
		return new Object[0];
	}

	@Override
	protected String getFetchQuery()
	{
		return "";
	}

	@Override
	public void put(SQLiteDatabase db, MessageHistory o, Object key) throws SQLiteException,
			IOException
	{
		final Message message = (Message) key;

		// The state is set to 2 before binding, so both the stored row and the in-memory object
		// carry 2, even if the write later fails.
		o.setState(2);

		SQLiteStatement st = null;

		// Failures are logged and rethrown, so callers can tell whether the row was stored.
		try
		{
			st = db.compileStatement("REPLACE INTO DS_Messages_History "
					+ "(MasterFID, mID, ChangeDate, Comment, Status, fState, fID)"
					+ "VALUES (?,?,?,?,?,?,?)");

			st.bindLong(1, message.masterFID());
			st.bindLong(2, message.id());
			st.bindDouble(3, DateUtils.to(o.changeDate()));
			st.bindString(4, o.comment());
			st.bindLong(5, o.status());
			st.bindLong(6, o.state());
			st.bindLong(7, o.fID());

			st.execute();
		}
		catch (Exception e)
		{
			Logger.error("MessageHistoryMapper", "put failed", e);
			if (e instanceof SQLiteException)
			{
				throw (SQLiteException) e;
			}
			// Other failures become an IOException that carries only the original's toString text,
			// without the exception itself as its cause.
			throw new IOException(e.toString());
		}
		finally
		{
			if (st != null)
			{
				st.close();
			}
		}
	}
}
