/*
 * Receives four target tables, in a fixed order, from consecutive sections of one sync stream
 * inside a single database transaction. The constructor builds one receiver per table.
 * onTransactionReceive gives each its row count and the full-receive flag, reading the next count
 * from the stream between sections. DS_TargetsObjects has an extra column for newer servers.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_double;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;

public class ReceiverTargets extends TableReceive {
	
	/**
	 * The list order must match the order of sections in the stream.
	 */
	private List<TableReceive> array = new ArrayList<TableReceive>();
	
	public ReceiverTargets(int serverVersion) {
		array.add(getTargetsTable());
		array.add(getTargetsObjectsTable(serverVersion));
		array.add(getTargetsDetailsTable());
		array.add(getTargetsBonusScale());
	}
	
	private TableReceive getTargetsObjectsTable(int serverVersion) {
		TableReceive rTable = new TableReceive("DS_TargetsObjects");
		
		rTable.ToReceive(R_int, 0, "TargetID");
		rTable.ToReceive(R_int, 1, "ObjectTypeID");
		rTable.ToReceive(R_int, 2, "ObjectID");
		rTable.ToReceive(R_int, 3); // tmID
		// Servers from 175 send OwnerDistID as column 4; older ones leave it out.
		if (serverVersion >= 175) {
			rTable.ToReceive(R_int, 4); // OwnerDistID
		}
		
		return rTable;
	}

	private TableReceive getTargetsTable() {
		TableReceive rTable = new TableReceive("DS_Targets");
		
		rTable.ToReceive(R_int, 0, "TargetID");
		rTable.ToReceive(R_string, 1);
		rTable.ToReceive(R_int, 2); // TargetSetID
		rTable.ToReceive(R_string, 3); // ParentUID
		rTable.ToReceive(R_time, 4); // Date1
		rTable.ToReceive(R_time, 5); // Date2
		rTable.ToReceive(R_double, 6); // Target
		rTable.ToReceive(R_double, 7); // Query
		rTable.ToReceive(R_int, 8); // AgentID
		rTable.ToReceiveActiveFlag(); // fState
		// PublicSID gets the constant -1 instead of a received value.
		rTable.ToWrite(9, Integer.valueOf(-1)); 
										// PublicSID
		rTable.ToReceive(R_int, 10); 	// AreaID
		rTable.ToReceive(R_int, 11);	// tmID
		rTable.ToReceive(R_double, 12);	// Query1
		rTable.ToReceive(R_int, 13);	// ClosingDate
		
		return rTable;
	}
	
	private TableReceive getTargetsDetailsTable() {
		TableReceive rTable = new TableReceive("DS_TargetsDetails");
		
		rTable.ToReceive(R_int, 0, "TargetID");
		rTable.ToReceive(R_int, 1, "DetailID");
		rTable.ToReceive(R_int, 2); // DetailTypeID
		rTable.ToReceive(R_int, 3); // BonusType
		rTable.ToReceive(R_double, 4); // Bonus
		
		return rTable;
	}
	
	private TableReceive getTargetsBonusScale() {
		TableReceive rTable = new TableReceive("DS_TargetsBonusScale");
		
		rTable.ToReceive(R_int, 0, "TargetID");
		rTable.ToReceive(R_int, 1, "ScaleID");
		rTable.ToReceive(R_double, 2); // BonusMin
		rTable.ToReceive(R_double, 3); // BonusMax
		rTable.ToReceive(R_double, 4); // K1
		rTable.ToReceive(R_double, 5); // K2
		
		return rTable;
	}
	
	@Override
	public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean prevResult) throws IOException  {
		boolean result = prevResult;
		
		// The header count applies to the first section only; later counts come from the stream.
		int count = getRowsCount();
		
		try {
			db.beginTransaction();
			for (int i = 0; i < array.size(); i++)	{
				TableReceive r = array.get(i);
				// Every table gets the outer receive's isFullReceive() value.
				r.SetDataCount(count, isFullReceive());
				// A failed table turns the result false, but later tables still run with false as
				// prevResult.
				if (!r.onTransactionReceive(in, db, result))
					result = false;
				
				// With a header count of 3 and 4 tables, one int is read after each of tables 0, 1
				// and 2. With a zero header count every table gets count 0 and nothing more is
				// read.
				if (getRowsCount() > 0 && i < (array.size() - 1)) {
					count = Types.getInt(in);
				}
			}
			// Commits even if some table failed; an exception skips this line and endTransaction
			// rolls back.
			db.setTransactionSuccessful();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		
		return result;
	}
}
