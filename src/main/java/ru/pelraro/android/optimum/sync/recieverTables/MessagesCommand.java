/*
 * Receives messages and their linked objects as two consecutive row sets from one stream, writing
 * them into DS_Messages and DS_MessagesObjects. The command itself has no table name.
 * noTransactionReceive takes the first set's row count from the base, clears both tables on a full
 * receive, and then builds a fresh TableReceive for each set through getRecordType and lets it
 * read that set. Between the sets it reads the next row count from the stream, so the sets must
 * arrive in this order with a count between them.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.Types;

public class MessagesCommand extends TableReceive 
{
	private static final int RECORD_TYPES_COUNT = 2;
	private static final String TAG = "MessagesCommand";

	public MessagesCommand()
	{
		super("");
	}

	@Override
	public boolean noTransactionReceive(DataInputStream inputStream, SQLiteDatabase db, boolean insertData)
			throws IOException
	{
		boolean resultOK = true;
		Logger.info(TAG, "Start update messages...");
		
		int rows_count = getRowsCount();
		
		// With a zero first count nothing more is read from the stream, not even the second count,
		// and the result is true.
		if (rows_count != 0)
		{
			if (isFullReceive())
			{
				Logger.info(TAG, "Full receiving...");
				OnFullReceive(db);
			}
			
			boolean allOK = true;
			for(int i = 0; i < RECORD_TYPES_COUNT; ++i)
			{
				TableReceive table = getRecordType(i);

				table.SetDataCount(rows_count, i > 0);
				
				boolean best = table.noTransactionReceive(inputStream, db, insertData);
				
				if (!best)
				{
					// After one failed set, the overall result becomes false.
					allOK = false;
				}
												  
				Logger.debug(TAG, "Table %d is inserted %b", i, best); 
				
				// Stops after the last set, so no count is read past the final set's data.
				if (i == RECORD_TYPES_COUNT - 1)
				{
					break;
				}
				
				// This count comes straight from the stream and applies to the next record type.
				rows_count = Types.getInt(inputStream);
			}
			
			Logger.info(TAG, "Messages updated. %s.", (allOK ? "Successfully" : "With issues"));
			resultOK = allOK;
		}
		else
		{
			Logger.info(TAG, "Nothing to received. Complete.");
		}
		
		return resultOK;
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db)
	{
		// Both tables are cleared before either set is read.
		db.execSQL("DELETE FROM DS_Messages");
		db.execSQL("DELETE FROM DS_MessagesObjects");
	}
	
	private TableReceive getMessages()
	{
		TableReceive tr = new TableReceive("DS_Messages");

		tr.ToReceive(ColumnValueType.R_int, 1, "id");
		tr.ToReceive(ColumnValueType.R_int, 6); // _receiptCustomerCode
		tr.ToReceive(ColumnValueType.R_time, 2); // _receiptTime
		tr.ToReceive(ColumnValueType.R_int, 3); // _agentId
		tr.ToReceive(ColumnValueType.R_string, 4); // _title
		tr.ToReceive(ColumnValueType.R_int, 5); // _type
		tr.ToWrite(7, 15);
		tr.ToReceive(ColumnValueType.R_int, 0, "MasterFID"); // _masterfId
		tr.ToReceive(ColumnValueType.R_time, 8); // _lastUpdate
		tr.ToReceive(ColumnValueType.R_time, 9); // _actualDate

		return tr;
	}
	
	private TableReceive getMessagesObjects()
	{
		TableReceive t = new TableReceive("DS_MessagesObjects");
		
		t.ToReceive(ColumnValueType.R_int, 0, "MessageId");
		t.ToReceive(ColumnValueType.R_int, 1, "TypeId");
		t.ToReceive(ColumnValueType.R_int, 2, "Id");
		t.ToReceive(ColumnValueType.R_int, 3); // Qty
		t.ToReceive(ColumnValueType.R_string, 4); // _ObjectName
		
		return t;
	}
	
	/**
	 * Returns null for any index other than 0 or 1, so RECORD_TYPES_COUNT and these cases must
	 * change together.
	 */
	private TableReceive getRecordType(int index) 
	{
		TableReceive t = null;
		switch (index)
		{
		case 0:
		{
			t = getMessages();
			break;
		}
		case 1:
		{
			t = getMessagesObjects();
			break;
		}
		}

		return t;
	}
}
