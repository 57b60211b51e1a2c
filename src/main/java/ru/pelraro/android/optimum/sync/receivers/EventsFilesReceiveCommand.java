/*
 * Receives event file rows into DS_EventsFiles. For each active row the blob is written to a file
 * in a folder per master and event, and the stored file name is replaced with that file's relative
 * path. An inactive row deletes the file recorded for the same MasterFID, EventID and FileID,
 * looked up through the database handle given to the constructor. On a full receive with rows,
 * every file currently listed in the table is deleted before the base class runs. IPathProvider
 * turns relative paths into full ones.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class EventsFilesReceiveCommand extends TableReceive {
	@SuppressWarnings("hiding")
	private static final String TAG = "EventsFilesReceiveCommand";
	
	/**
	 * getValue uses this index for the file name column, while onActiveRecord also reads position
	 * 4 of the raw row list and casts it to a byte array.
	 */
	private static final int kFileNameIndex = 4; // For data values IDs
	
	private final IPathProvider _pathProvider;
	private final SQLiteDatabase _db; // For inactive records lookup
	
	private final String _localEventsFilesPath;
	
	public EventsFilesReceiveCommand(SQLiteDatabase db, IPathProvider pathProvider, int version) {
		super("DS_EventsFiles");
		
		this._db = db;
		_pathProvider = pathProvider;
		
		_localEventsFilesPath = pathProvider.getLocalEventsFilesPath();
		
		ToReceive(ColumnValueType.R_int, 0, "MasterFID");
		ToReceive(ColumnValueType.R_int, 1, "EventID");
		ToReceive(ColumnValueType.R_int, 2, "FileID");
		ToReceive(ColumnValueType.R_string, kFileNameIndex);
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		
		// Columns 5 and 6 are received only from version 178 on.
		if (version >= 178) {
			ToReceive(ColumnValueType.R_int, 5);
			ToReceive(ColumnValueType.R_time, 6);
		}
		
		ToWrite(3, 15);
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// With no incoming rows the existing files are left in place and the base step is skipped.
		if (getRowsCount() == 0) {
			return;
		}
		
		Cursor c = null;
		try {
			c = DbHelper.query(db, "SELECT FileName FROM DS_EventsFiles");
			if (c.moveToFirst()) {
				do {
					String fileName = c.getString(0);
					FileUtils.deleteFileIfExists(_pathProvider.getFullPath(fileName));
				} while (c.moveToNext());
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		// The files are deleted first, while their names can still be read from the table.
		super.OnFullReceive(db);
	}
	
	@Override
	protected boolean OnReceiveRow(boolean isActiveRow, ArrayList<Object> data) {
		
		return isActiveRow ? onActiveRecord(data) : onInactiveRecord(data);
	}
	
	private boolean onActiveRecord(ArrayList<Object> data) {
		int masterId = (Integer) getValue(0);
		int eventId = (Integer) getValue(1);
		int fileId = (Integer) getValue(2);
		byte[] imageBlob = null;
		
		try {
			// getName drops any directory part, so "a/b/photo.jpg" is saved as "photo.jpg".
			String fileName = new File((String) getValue(kFileNameIndex)).getName();
			imageBlob = (byte[]) data.get(kFileNameIndex);
			// For masterId 12 and eventId 345 the folder is the events path plus "/12.345".
			String dirRelativePath = _localEventsFilesPath + File.separator + masterId + "." + eventId;
			File dir = new File(_pathProvider.getFullPath(dirRelativePath));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Checked a second time because mkdirs can fail without throwing.
			if (!dir.exists()) {
				Logger.error(TAG, "Cannot open or create images folder on SD-card: %s", dir.toString());
				return false;
			}
			
			final String fileRelativePath = dirRelativePath + File.separator + fileName;
			final String filePath = _pathProvider.getFullPath(fileRelativePath);
			BufferedOutputStream out;
			
			Logger.info(TAG, "Saving file = %s", filePath);
			
			//save file to disk
			out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(filePath));
				out.write(imageBlob);
				// The relative path replaces the received name only after the write succeeds, so
				// the row stores where the file lives.
				setValue(kFileNameIndex, fileRelativePath);
			} finally {
				if (out != null) {
					out.close();
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "Saving failed: "
					+ " MasterFID: " + masterId
					+ " EventID: " + eventId
					+ " FileID: " + fileId, e);
			return false;
		}
	}
	
	/**
	 * Returns true even when no matching row or file exists.
	 */
	private boolean onInactiveRecord(ArrayList<Object> data) {
		int masterId = (Integer) getValue(0);
		int eventId = (Integer) getValue(1);
		int fileId = (Integer) getValue(2);
		
		Cursor c = null;
		try {
			c = DbHelper.query(_db, "SELECT FileName" +
					" FROM DS_EventsFiles" +
					" WHERE MasterFID = ?" +
					" AND EventID = ?"+
					" AND FileID = ?"
					, masterId, eventId, fileId);
			
			if (c.moveToFirst()) {
				String fileName = c.getString(0);
				FileUtils.deleteFileIfExists(_pathProvider.getFullPath(fileName));
			}
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return true;
	}
}
