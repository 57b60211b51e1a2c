/*
 * Records a client's move between agents as action rows in TerritoryChanges and reassembles them.
 * put writes a Remove row for the source agent and an Add row for the target agent, both with the
 * same session id and the client's real fid. The fetch query pairs the rows of a session back into
 * from/to changes, and fetchObject turns each result row into a TerritoryChange.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.FacesFidHelper;
import ru.pelraro.android.optimum.logic.TerritoryChange;

public class TerritoryChangeMapper extends DbMapper<TerritoryChange> {

	@Override
	public void put(SQLiteDatabase db, TerritoryChange obj, Object params) throws SQLiteException, IOException {
		
		int sessionId = obj.getSessionId();
		// The client id is translated through FacesFidHelper.getRealFid before it is stored.
		int clientId = FacesFidHelper.getRealFid(obj.getClientId());
		
		int from = obj.getFromAgentId();
		int to = obj.getToAgentId();
		
		// -1 means there is no agent on that side, so a change with both sides -1 writes nothing.
		if (from != -1) {
			insertRow(db, sessionId, clientId, TerritoryChange.Action.Remove.id, from);
		}
		
		if (to != -1) {
			insertRow(db, sessionId, clientId, TerritoryChange.Action.Add.id, to);
		}
	}
	

	/**
	 * A plain INSERT adds a new row on every call. Exceptions propagate after the statement is
	 * closed.
	 */
	private void insertRow(SQLiteDatabase db, int sessionId, int clientId, int action, int agentId) {
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement("INSERT INTO TerritoryChanges " +
					"(agentId, clientId, action, sessionId) VALUES (?, ?, ?, ?)");
			
			stmt.bindLong(1, agentId);
			stmt.bindLong(2, clientId);
			stmt.bindLong(3, action);
			stmt.bindLong(4, sessionId);
			stmt.executeInsert();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * The first branch takes every Remove row and finds the target in another row of the same
	 * session with a different agent, or uses -1 if there is none. The second branch takes Add
	 * rows that have no other-agent row in their session and uses -1 as the source. Example:
	 * session 5 holds Remove for agent 3 and Add for agent 7. The first branch yields 3 to 7, and
	 * the second skips the Add because the Remove row matches it.
	 */
	@Override
	protected String getFetchQuery() {
		// action 0 removes the client from an agent, action 1 adds it
		String sql = 
				"SELECT " +
					"tcf.sessionId as sessionId, " +
					"tcf.clientId as clientId, " +
					"IFNULL(tcf.agentId, -1) as fromAgent, " +
					"IFNULL(tct.agentId, -1) as toAgent " +
				"FROM TerritoryChanges tcf " +
				"LEFT JOIN TerritoryChanges tct ON tcf.SessionId = tct.SessionId AND tcf.agentId <> tct.agentId " +
				"WHERE tcf.action = 0 " +
				"UNION " +
				"SELECT " +
					"tc.sessionId, " +
					"tc.clientId, " +
					"-1 as fromAgent, " +
					"IFNULL(tc.agentId, -1) as toAgent " +
				"FROM TerritoryChanges tc " +
				"LEFT JOIN TerritoryChanges tcf on tcf.SessionId = tc.SessionId AND tcf.agentId <> tc.agentId " +
				"WHERE tc.action = 1 AND tcf.id is null";
				
		return sql;
	}

	@Override
	protected Object[] getParameters(Object params) {
		return null;
	}
	
	@Override
	public TerritoryChange fetchObject(Cursor c, SQLiteDatabase db) {
		// The column order matches both SELECT branches: sessionId, clientId, fromAgent, toAgent.
		int sessionId = c.getInt(0);
		int clientId = c.getInt(1);
		int fromAgentId = c.getInt(2);
		int toAgentId = c.getInt(3);
		return new TerritoryChange(sessionId, clientId, fromAgentId, toAgentId);
	}
}
