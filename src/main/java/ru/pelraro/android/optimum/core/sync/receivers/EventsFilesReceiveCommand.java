/*
 * Receives event file records into DS_EventsFiles. For each active row it saves the file bytes
 * under a folder named after the author and event ids, and for an inactive row it deletes that
 * row's file. Before a full receive it also deletes the files of the rows about to be dropped. The
 * constructor picks which columns come from the stream and which get fixed values, based on the
 * server version. onTransactionReceive runs the base receive and then, for older versions, fills
 * ClientId from DS_EventsAssignments, all inside one transaction.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventsFilesReceiveCommand extends TableReceive {

	private final SQLiteDatabase _db;

	private static final String TAG = "EventsFilesReceiveCommand";
	/**
	 * Shared index for the filename column: the constructor registers it, onActiveRecord reads the
	 * server's name through it and then replaces it with the local relative path.
	 */
	private static final int kFileNameIndex = 4;

	private int _version;
	/**
	 * Minor database version read from the agent attributes; together with _version it decides
	 * which column set is received and whether ClientId is back-filled.
	 */
	private int _sp;
	
	public EventsFilesReceiveCommand(SQLiteDatabase db, int version) {
		super("DS_EventsFiles");
		_db = db;
		_version = version;
		_sp = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DB_VERSION_MINOR);

		ToReceive(ColumnValueType.R_int, 5, "AuthorId");
		ToReceive(ColumnValueType.R_int, 1, "EventID");
		ToReceive(ColumnValueType.R_int, 2, "FileID");
		ToReceive(ColumnValueType.R_string, kFileNameIndex);
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		// Newer servers send MasterFID and column 6; older ones get -1 written instead. For
		// example, version 178 with minor 3 takes the else branch, while 178 with minor 4 or any
		// version from 180 up receives both columns.
		if (_version == 178 && _sp >= 4 || _version >= 180) {
			ToReceive(ColumnValueType.R_int, 0, "MasterFID");
			ToReceive(ColumnValueType.R_int, 6);
		} else {
			ToWrite(0, -1, "MasterFID");
			ToWrite(6, -1);
		}
		if (_version >= 189) {
			ToReceive(ColumnValueType.R_time, 7);
			ToReceive(ColumnValueType.R_int, 8, "CommentAgent");
		} else {
			ToWrite(7, 0.0f);
			ToWrite(8, 0, "FileID");
		}
		ToWrite(3, 15);
	}

	@Override
	public boolean onTransactionReceive(final DataInputStream in, final SQLiteDatabase db,
			final boolean fullReceive)
			throws IOException {
		// The base receive and the ClientId update share one transaction. If either throws,
		// setTransactionSuccessful is never reached and endTransaction rolls back. A false result
		// from the base receive is still committed.
		try {
			db.beginTransaction();

			boolean success = super.onTransactionReceive(in, db, fullReceive);

			// for older versions:
			// write ClientId by EventId and AuthorId
			if ((_version != 178 || _sp < 4) && _version < 180) {
				DbHelper.execSQL(db, 
						"UPDATE DS_EventsFiles " +
						"SET ClientId = (" +
						"SELECT EventClientId " +
						"FROM DS_EventsAssignments AS eas " +
						"WHERE eas.EvID = DS_EventsFiles.EventID AND eas.AuthorID = DS_EventsFiles.AuthorId)");
			}

			db.setTransactionSuccessful();

			return success;
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}

	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// With no rows received, the method returns before super.OnFullReceive, so no files are
		// deleted and the base full-receive step is also skipped.
		if (getRowsCount() == 0) {
			// Do nothing.
			return;
		}

		Cursor cursor = null;
		// Removes the stored files for every row whose State is not 7, the same filter
		// getFullDeleteQuery uses. A failure is only logged, and super.OnFullReceive still runs
		// afterwards.
		try {
			cursor = DbHelper.query(db,
					"SELECT FileName FROM DS_EventsFiles WHERE State <> 7");
			if (cursor.moveToFirst()) {
				do {
					FileUtils2.deleteFileIfExists(PathManager
							.getFullPath(cursor.getString(0)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(TAG, "Cannot extract filename from database", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		super.OnFullReceive(db);

	}

	@Override
	protected boolean OnReceiveRow(boolean active,
			ArrayList<Object> values) {
		if (active)
			return onActiveRecord(values);
		else
			return onInactiveRecord(values);
	}

	private boolean onActiveRecord(ArrayList<Object> values) {

		int authorID = (Integer) getValue(0);
		int eventID = (Integer) getValue(1);
		int fileID = (Integer) getValue(2);

		try {
			String fileNameFromServer = (String) getValue(kFileNameIndex);
			// getName strips any directory part from the server name. For author 12, event 345 and
			// "docs/a.jpg", the file lands at the events path plus "/12.345/a.jpg".
			fileNameFromServer = new File(fileNameFromServer).getName();

			// values.get(4) is the fifth received item, the blob that the constructor registers
			// with ToIgnore rather than as a table column.
			byte[] file = (byte[]) values.get(4);

			String path = PathManager.getLocalEventsFilesPath()
					+ File.separator +
					authorID + "." + eventID;
			File folder = new File(PathManager.getFullPath(path));

			// mkdirs can fail silently, so existence is checked again and the row is rejected if
			// the folder is still missing.
			if (!folder.exists())
				folder.mkdirs();

			if (!folder.exists()) {
				Logger.error(
						TAG,
						"Cannot open or create images folder on SD-card: %s",
						folder.toString());

				return false;
			}

			String fileName = path + File.separator + fileNameFromServer;
			fileName = PathManager.getFullPath(fileName);

			Logger.info(TAG, "Saving file = %s", fileName);

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(fileName));
				bos.write(file);

				// The column keeps the relative path, not the full path, and it is only set once
				// the write has not thrown. PathManager.getFullPath resolves it again when the
				// file is deleted.
				setValue(kFileNameIndex,
						path + File.separator + fileNameFromServer);
			} finally {
				if (bos != null)
					bos.close();
			}

			return true;
		} catch (Exception e) {
			Logger.error(
					TAG,
					"Saving failed: " +
							" AuthorId: " + authorID +
							" EventID: " + eventID +
							" FileID: " + fileID, e);
			return false;
		}
	}

	private boolean onInactiveRecord(ArrayList<Object> values) {

		int authorID = (Integer) getValue(0);
		int eventID = (Integer) getValue(1);
		int fileID = (Integer) getValue(2);

		Cursor cursor = null;
		try {
			cursor = DbHelper
					.query(_db,
							"SELECT FileName FROM DS_EventsFiles WHERE " +
							"AuthorId = ? AND EventID = ? AND FileID = ?",
							authorID,
							eventID,
							fileID);
			// Only the first matching row's file is deleted. Query errors propagate, and the
			// method always reports success.
			if (cursor.moveToFirst())
				FileUtils2.deleteFileIfExists(PathManager.getFullPath(cursor
						.getString(0)));
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return true;
	}

	@Override
	public String getFullDeleteQuery() {
		return "DELETE FROM DS_EventsFiles WHERE State <> 7";
	}
}
