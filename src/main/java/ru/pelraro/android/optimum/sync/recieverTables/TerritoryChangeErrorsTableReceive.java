/*
 * Receives territory change errors into TerritoryChangeErrors, one row per agent and client with
 * an action code and a message text; it adds nothing beyond the column mapping.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class TerritoryChangeErrorsTableReceive extends TableReceive {

	public TerritoryChangeErrorsTableReceive() {
		super("TerritoryChangeErrors");
		
		ToReceive(ColumnValueType.R_int, COL.AGENT_ID, "agentId");
		ToReceive(ColumnValueType.R_int, COL.CLIENT_ID, "clientId");
		ToReceive(ColumnValueType.R_int, COL.ACTION, "action");
		ToReceive(ColumnValueType.R_string, COL.MESSAGE, "text");
	}
	
	public interface COL {
		int AGENT_ID = 0;
		int CLIENT_ID = 1;
		int ACTION = 2;
		int MESSAGE = 3;
	}
}
