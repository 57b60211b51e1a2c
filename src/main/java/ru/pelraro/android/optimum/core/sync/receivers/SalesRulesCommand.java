/*
 * Receives the sales-rules tables in a fixed order inside one transaction. The constructor picks
 * the receivers from the protocol version and the agent's minor database version.
 * onTransactionReceive passes each receiver its row count, which is read from the stream.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SalesRulesCommand extends TableReceive
{
	private ArrayList<TableReceive> tables;
	
	public SalesRulesCommand(int protoVersion)
	{
		tables = new ArrayList<TableReceive>(5);
		
		tables.add(new SalesRulesTable(protoVersion));
		tables.add(new SaleRulesConditionsTable(protoVersion));
		tables.add(new SalesRulesObjectsTable());
		tables.add(new SalesRulesUsedTable());

		int archiveVersion = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DB_VERSION_MINOR);

		// && binds tighter than ||. Protocol 173 adds the document table only with minor version 3
		// or higher, 174 never adds it, and 175 and up always do.
		if (protoVersion == 173 && 
				archiveVersion >= 3 ||
				protoVersion >= 175) {
			tables.add(new SalesRulesDocumentTable(protoVersion));
		}
		if (protoVersion >= 178) {
			tables.add(new SalesRulesServerTable());
		}
	}
	
	@Override
	public boolean onTransactionReceive(DataInputStream istream, SQLiteDatabase db,
			boolean repair) throws IOException
	{
		int count = getRowsCount();
		if (count == 0) {
			return true;
		}
		
		boolean result = repair;
		
        db.beginTransaction();
        try {
			for (int i = 0; i < tables.size(); i++) {
				TableReceive table = tables.get(i);
				// Unlike RoutesCommand, each child receives this command's own full-receive flag.
				table.SetDataCount(count, isFullReceive());
    			boolean insertRes = table.onTransactionReceive(
    					istream, db, result);
    			result = result && insertRes;
    			
    			if (i < tables.size() - 1) {
					// Counts sit between tables; none follows the last table.
					count = Types.getInt(istream);
				}
			}
			
			db.setTransactionSuccessful();
        } finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
        }
		
		return result;
	}
}
