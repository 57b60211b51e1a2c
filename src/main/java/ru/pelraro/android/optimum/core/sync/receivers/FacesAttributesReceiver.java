/*
 * Receives DS_FacesAttributes rows, with extra columns 8 and 9 depending on the server version.
 * From version 177 it then merges the rows inside the same transaction as the receive. The merge
 * drops rows superseded by another row for the same fID and AttrID, and then resets any negative
 * DevDefaultValue to 0.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class FacesAttributesReceiver extends TableReceive {

	private int _version;
	/**
	 * Version from which column 8 is received and the merge runs.
	 */
	private static final int DB_VERSION_X = 177;
	
	private static final String TAG = "FacesAttributesReceiver";
	
	public FacesAttributesReceiver(int version) {
		super("DS_FacesAttributes");
		
		_version = version;
		
		ToReceive(ColumnValueType.R_int, 0, "fID");
		ToReceive(ColumnValueType.R_int, 1, "AttrID");

		ToReceive(ColumnValueType.R_int, 2);
		ToReceive(ColumnValueType.R_string, 3);
		ToReceive(ColumnValueType.R_int, 4, "DefaultValue");
		

		ToReceiveActiveFlag();

		ToWrite(5, 15);
		
		ToReceive(ColumnValueType.R_time, 6);
		ToReceive(ColumnValueType.R_time, 7);
		if (_version >= DB_VERSION_X)
			ToReceive(ColumnValueType.R_int, 8);
		// Version 177 gets column 8 but not OwnerDistId, and 178 or later gets both.
		if (_version >= 178)
			ToReceive(ColumnValueType.R_int, 9, "OwnerDistId");
	}
	
	@Override
	public boolean onTransactionReceive(final DataInputStream in, final SQLiteDatabase db,
			final boolean fullReceive)
			throws IOException {
		// Receive and merge commit together. An exception skips setTransactionSuccessful, so
		// endTransaction rolls back both.
		try {
			db.beginTransaction();
			
			boolean result = super.onTransactionReceive(in, db, fullReceive);
			
			if (_version >= DB_VERSION_X) {
				merge(db);
			}
			
			db.setTransactionSuccessful();
			return result;
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	private void merge(SQLiteDatabase db) {
		Logger.info(TAG, "Start merging Server and Local person attributes...");
		
		// Delete person attributes which have server alternatives
		Logger.info(TAG, "Delete person attributes which have server alternatives");
		// A row is removed when another row with the same fID and AttrID has a different
		// DefaultValue and a DevDefaultValue equal to this row's DefaultValue. For example, a row
		// with DefaultValue 3 is deleted if there is a sibling with DefaultValue 7 and
		// DevDefaultValue 3.
		DbHelper.execSQL(db, 
				"DELETE FROM DS_FacesAttributes WHERE EXISTS (" +
					"SELECT * " +
					"FROM DS_FacesAttributes AS Server " +
					"WHERE DS_FacesAttributes.fID = Server.fID AND DS_FacesAttributes.AttrID = Server.AttrID AND " +
						"DS_FacesAttributes.DefaultValue <> Server.DefaultValue AND " +
						"DS_FacesAttributes.DefaultValue = Server.DevDefaultValue)");
		
		// Forget DevDefaultValue for person attributes
		Logger.info(TAG, "Forget DevDefaultValue for person attributes");
		// Runs after the delete, so negative DevDefaultValue marks are still available while
		// matching and are zeroed only afterwards.
		DbHelper.execSQL(db, "UPDATE DS_FacesAttributes SET DevDefaultValue = 0 WHERE DevDefaultValue < 0");
		
		Logger.info(TAG, "Person attributes merged successfully");
	}
}
