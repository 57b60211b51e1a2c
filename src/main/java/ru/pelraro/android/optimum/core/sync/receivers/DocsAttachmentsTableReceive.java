/*
 * Receives DS_DocAttachments rows during sync and writes each row's byte content to a file under
 * the local attachments folder. Column 4 then stores the file's path instead of the bytes. A full
 * receive first deletes the files of rows whose state is not 2 or 7, then defers to the base
 * class. For each row, the existing filename is looked up by its four key columns so that an
 * update overwrites the same file. A row that failed has its file removed.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class DocsAttachmentsTableReceive extends TableReceive {
	
	private final static String TAG = "DocsAttachmentsTableReceive";
	/**
	 * Attachment folder in the same form as stored filenames; it is passed through
	 * PathManager.getFullPath before any disk access.
	 */
	private String _localAttachmentPath;
	private SQLiteDatabase _db;
	/**
	 * Decides whether the extra columns 7 and 8 are received.
	 */
	private int _version;
	
	public DocsAttachmentsTableReceive(SQLiteDatabase db, int version) {
		super("DS_DocAttachments");
		_localAttachmentPath = PathManager.getLocalAttachmentsPath();
		_db = db;
		_version = version;
		
		// Keeps rows in state 2 or 7; OnFullReceive deletes files for exactly the rows this query
		// removes.
		setFullDeleteQuery(String.format("delete from ds_docattachments where state NOT IN (%d, %d) ", 
											2, 7));
		
		ToReceive(ColumnValueType.R_int, 0, "masterFID");
		ToReceive(ColumnValueType.R_int, 1, "docID");
		ToReceive(ColumnValueType.R_int, 2, "fileID");
		ToReceive(ColumnValueType.R_string, 4);
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_time, 5);
		ToReceive(ColumnValueType.R_int, 6, "attrID");
        ToWrite(3, 15);
        
        if(_version >= 178) {
        	ToReceive(ColumnValueType.R_int, 7);
        }
        if(_version >= 180) {
        	ToReceive(ColumnValueType.R_string, 8);
        }
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase database) {
		Cursor cursor = null;
		try {				
			// Same state filter as the full delete query, so only files whose rows are about to be
			// deleted are removed.
			cursor = DbHelper.query(_db, String.format(
				"SELECT filename FROM DS_DocAttachments " + 
				"WHERE State NOT IN (%d, %d) ", 2, 7));

			while (cursor.moveToNext()) {
				FileUtils2.deleteFileIfExists(PathManager.getFullPath(cursor.getString(0)));
			}
		} catch (Exception e) {
			// A failure stops the remaining file deletions, but the full receive still continues
			// below.
			Logger.error(TAG, "Cannot extract filename from database", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		super.OnFullReceive(database);
	}	
	
	@Override
	public String getFullDeleteQuery() {
		// Returns the same text the constructor sets.
		return String.format("delete from ds_docattachments where state NOT IN (%d, %d) ", 
													2, 7);
	}
	
	@Override
	protected boolean OnReceiveRow(boolean receivedOK, ArrayList<Object> row) {
		String filename;
		try {
			int masterFID = (Integer) getValue(0);
			int docID = (Integer) getValue(1);
			int fileID = (Integer) getValue(2);
			int attrID = (Integer) getValue(6);
	
			// A lookup with these four key values finds the filename of an already stored row, if
			// there is one.
			Object[] whereArgs = { masterFID, docID, fileID, attrID };
			
			Cursor cursor = null;
			filename = null;
			
			try {				
				cursor = DbHelper.query(_db, 
						"SELECT FileName FROM DS_DocAttachments " +
						"WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?", whereArgs);
				
				if (cursor.moveToFirst()) {
					filename = cursor.getString(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
	
			// A failed row removes its file and is still reported as handled.
			if (!receivedOK) {
				FileUtils2.deleteFileIfExists(PathManager.getFullPath(filename));
				return true;
			}

		} catch (Exception e1) {
			Logger.error(TAG, "ERROR: cannot extract filename from database", e1);
			return false;
		}
		
		// get received byte[]
		byte[] file = null;
		Object obj = row.get(4);
		// Any other payload, including null, rejects the row.
		if (obj instanceof byte[]) {
			file = (byte[]) obj;
		} else {
			Logger.error(TAG, "ERROR: bad data received");
			return false;
		}
		
		// save file to SD-card
		try {
			File localPathFile = new File(PathManager.getFullPath(_localAttachmentPath));
			if (!localPathFile.exists()) {
				localPathFile.mkdirs();
			}
			// The result of mkdirs is not checked, so existence is tested again.
			if (!localPathFile.exists()) {
				Logger.error(TAG, "Cannot open or create attachment folder on SD-card: " + _localAttachmentPath);
				return false;
			}		
			
			// New rows get a millisecond timestamp name, such as "<folder>/123456.jpg", retried
			// until no file with that name exists.
			if (filename == null) {
				do {
					long unique = System.currentTimeMillis();
					filename = String.format("%s/%d.jpg" , _localAttachmentPath, unique);
				} while (new File(PathManager.getFullPath(filename)).exists());
			}
			
			BufferedOutputStream bos = null;
			try {
				// Passing false truncates any earlier file, so an updated row replaces its old
				// content.
				bos = new BufferedOutputStream(new FileOutputStream(PathManager.getFullPath(filename), false));
				bos.write(file);
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
			
		} catch (Exception e) {
			String msg = String.format("Saving failed: masterFID: %s docID: %s fileID: %s attrID: %s", 
					getValue(0), getValue(1), getValue(2), getValue(6));			
			Logger.warn(TAG, msg, e);
			return false;
		}
		
		// Replaces the received bytes with the path, so the table stores the filename.
		setValue(4, filename);
		return true;
	}	
}
