/*
 * Stores and lists errors about moving clients between agents. put writes one
 * TerritoryChangeErrors row with INSERT OR REPLACE. The fetch query lists every error, unfiltered,
 * joined twice to ds_faces for the agent's and the client's short names. fetchObject maps each row
 * back to a TerritoryChangeError.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.TerritoryChange;
import ru.pelraro.android.optimum.logic.TerritoryChangeError;

public class TerritoryChangeErrorMapper extends DbMapper<TerritoryChangeError> {

	@Override
	public void put(SQLiteDatabase db, TerritoryChangeError obj, Object params) throws SQLiteException, IOException {
		SQLiteStatement stmt = null;

		try {
			stmt = db.compileStatement("INSERT OR REPLACE INTO TerritoryChangeErrors " +
					"(agentId, clientId, action, sessionId, text) VALUES (?, ?, ?, ?, ?)");
			
			stmt.bindLong(1, obj.getAgentId());
			stmt.bindLong(2, obj.getClientId());
			stmt.bindLong(3, obj.getAction().id);
			stmt.bindLong(4, obj.getSessionId());
			// Android's bindString throws IllegalArgumentException on null text. The exception
			// propagates after the finally block closes the statement.
			stmt.bindString(5, obj.getText());
			stmt.executeInsert();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}	
	}
	
	@Override
	protected String getFetchQuery() {
		// The names of the agent and the client come as in DbOperations.getTerritoryChangeErrors.
		return "SELECT error.agentId, error.clientId, error.action, error.sessionId, error.text, "
				+ "agent.fShortName, client.fShortName FROM TerritoryChangeErrors AS error "
				+ "LEFT JOIN ds_faces AS agent ON error.agentId = agent.fid "
				+ "LEFT JOIN ds_faces AS client ON error.clientId = client.fid";
	}

	@Override
	protected Object[] getParameters(Object params) {
		// The fetch query has no placeholders, so no parameters are needed.
		return null;
	}
	
	@Override
	public TerritoryChangeError fetchObject(Cursor c, SQLiteDatabase db) {
		// Indexes 5 and 6 are the agent's and the client's short names.
		int agentId = c.getInt(0);
		int clientId = c.getInt(1);
		// The stored action id is resolved back to its Action through getById.
		TerritoryChange.Action action = TerritoryChange.Action.getById(c.getInt(2));
		int sessionId = c.getInt(3);
		// Column 4, the error text, goes into the constructor's code argument. The two short names
		// go into name and city, in that order.
		String code = c.getString(4);
		String name = c.getString(5);
		String city = c.getString(6);
		return new TerritoryChangeError(agentId, clientId, action, sessionId, code, name, city);
	}
}
