/*
 * Receives four target tables from one stream section: targets, their objects, details and bonus
 * scale. Each table is built as its own TableReceive and read in that fixed order. The first table
 * gets this section's row count, and each later table gets a count read from the stream. Once one
 * table fails, false is passed as the third argument to the tables after it, but they are still
 * read.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class ReceiverTargets extends TableReceive
{
	/**
	 * List order is the order in which the tables are read from the stream.
	 */
	private List<TableReceive> array;
	
	public ReceiverTargets(int serverVersionCode)
	{
		array = new ArrayList<TableReceive>();
		array.add(getTargetsTable());
		array.add(getTargetsObjectsTable(serverVersionCode));
		array.add(getTargetsDetailsTable());
		array.add(getTargetsBonusScale());
	}

	private TableReceive getTargetsObjectsTable(int serverVersionCode)
	{
		TableReceive task = new TableReceive("DS_TargetsObjects");
		task.ToReceive(ColumnValueType.R_int, 0, "TargetID");
		task.ToReceive(ColumnValueType.R_int, 1, "ObjectTypeID");
		task.ToReceive(ColumnValueType.R_int, 2, "ObjectID");
		task.ToReceive(ColumnValueType.R_int, 3);
		
		// Column 4 exists in the stream only from server version 175.
		if (serverVersionCode >= 175)
			task.ToReceive(ColumnValueType.R_int, 4);
		return task;
	}	
	
	private TableReceive getTargetsTable()
	{
		TableReceive task = new TableReceive("DS_Targets");
		task.ToReceive(ColumnValueType.R_int, 0, "TargetID");
		task.ToReceive(ColumnValueType.R_string, 1);
		task.ToReceive(ColumnValueType.R_int, 2);
		task.ToReceive(ColumnValueType.R_string, 3);
		task.ToReceive(ColumnValueType.R_time, 4);
		task.ToReceive(ColumnValueType.R_time, 5);
		task.ToReceive(ColumnValueType.R_double, 6);
		task.ToReceive(ColumnValueType.R_double, 7);
		task.ToReceive(ColumnValueType.R_int, 8);
		task.ToReceiveActiveFlag();
		task.ToWrite(9, -1);
		task.ToReceive(ColumnValueType.R_int, 10);
		task.ToReceive(ColumnValueType.R_int, 11);
		task.ToReceive(ColumnValueType.R_double, 12);
		task.ToReceive(ColumnValueType.R_int, 13);
		
		return task;
	}	
	
	private TableReceive getTargetsDetailsTable()
	{
		TableReceive task = new TableReceive("DS_TargetsDetails");
		task.ToReceive(ColumnValueType.R_int, 0, "TargetID");
		task.ToReceive(ColumnValueType.R_int, 1, "DetailID");
		task.ToReceive(ColumnValueType.R_int, 2);
		task.ToReceive(ColumnValueType.R_int, 3);
		task.ToReceive(ColumnValueType.R_double, 4);
		
		return task;
	}	
	
	private TableReceive getTargetsBonusScale()
	{
		TableReceive task = new TableReceive("DS_TargetsBonusScale");
		task.ToReceive(ColumnValueType.R_int, 0, "TargetID");
		task.ToReceive(ColumnValueType.R_int, 1, "ScaleID");
		task.ToReceive(ColumnValueType.R_double, 2);
		task.ToReceive(ColumnValueType.R_double, 3);
		task.ToReceive(ColumnValueType.R_double, 4);
		task.ToReceive(ColumnValueType.R_double, 5);
		
		return task;
	}	
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean aSuccess) throws IOException
	{
		// The first table's count comes from this receiver's own header.
		int numRows = getRowsCount();
		boolean success = aSuccess;		

		for (int i = 0; i < array.size(); i++)
		{
			TableReceive task = array.get(i);

			// Each table gets the same full or partial receive mode as this section.
			task.SetDataCount(numRows, isFullReceive());

			if (!task.noTransactionReceive(stream, db, success))
				success = false;

			// A count follows each table except the last, and is read only when the section has
			// rows. With a zero count nothing more is read, so every table gets zero.
			if(getRowsCount() > 0 && i < array.size() - 1)
				numRows = Types.getInt(stream);
		}
		
		return success;
	}
}
