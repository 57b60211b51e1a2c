/*
 * Receives the sales rules data as a chain of table receivers that all read from one stream. There
 * are four tables, plus the documents table for server revision 173 with minor version 3 or
 * higher, or for revision 175 and above. The first table's row count comes from getRowsCount.
 * Before each later table, its own count is read as an integer from the stream, so the table order
 * must match the stream.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesCommand extends TableReceive {

	private ArrayList<TableReceive> tables;
	
	public SalesRulesCommand(int serverRevision, IAttributeIdsProvider attrProvider) {
		tables = new ArrayList<TableReceive>(5);
		
		tables.add(new SalesRulesTable());
		tables.add(new SaleRulesConditionsTable());
		tables.add(new SalesRulesObjectsTable());
		tables.add(new SalesRulesUsedTable(attrProvider));

		// Документы правил приходят с 173 версии (минорная от 3) и со 175 версии
		if ((serverRevision == 173 && attrProvider.getServerMinorVersion() >= 3) ||
		    serverRevision >= 175) {
            tables.add(new SalesRulesDocumentTable());
        }
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean ok)
			throws IOException {
		int records;
		TableReceive table;
		boolean res;
		
		records = getRowsCount();

		// A zero initial count returns success without reading anything further from the stream.
		if (records == 0)
			return true;
		
		for (int i=0; i<tables.size(); ++i) {
			table = tables.get(i);
			
			// Every table is given this command's full-receive flag.
			table.SetDataCount(records, isFullReceive());
			
			res = table.noTransactionReceive(stream, db, ok);
			ok = ok && res;
			
			// No count follows the last table, so nothing is read after it.
			if (i < tables.size() - 1)
				records = Types.getInt(stream);
		}
		
		return ok;
	}
}
