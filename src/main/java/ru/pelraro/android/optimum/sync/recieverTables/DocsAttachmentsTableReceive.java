/*
 * Receives document attachment rows into DS_DocAttachments and keeps the attachment files on
 * storage in step with them. The constructor declares the incoming columns and a full-receive
 * delete that spares rows in state 7. A full receive first deletes the files of rows in state 5
 * and then runs the base step. Each row is then matched against the local row that has the same
 * four keys. Inactive rows only remove that local file, while active rows write their bytes to a
 * file and store its path in column 4 in place of the received string.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.IPathProvider;

@SuppressLint("DefaultLocale")
public class DocsAttachmentsTableReceive extends TableReceive {

	/**
	 * Directory for attachment files, taken once from the path provider and created on demand when
	 * the first active row is written.
	 */
	private String _attachmentPath;
	/**
	 * Connection used for file-name lookups; OnFullReceive also queries through it rather than
	 * through its db argument.
	 */
	private SQLiteDatabase _db;
	
	
	public DocsAttachmentsTableReceive(SQLiteDatabase db, IPathProvider pathProvider) {
		super("DS_DocAttachments");
		

        _attachmentPath = pathProvider.getAttachmentsPath();
		_db = db;
				
		String query = String.format("delete from ds_docattachments where state <> %d ", 7);
		setFullDeleteQuery(query);

		
		ToReceive(ColumnValueType.R_int, 0, "masterFID");
		ToReceive(ColumnValueType.R_int, 1, "docID");
		ToReceive(ColumnValueType.R_int, 2, "fileID");
		ToReceive(ColumnValueType.R_string, 4);
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_time, 5);
		ToReceive(ColumnValueType.R_int, 6, "attrID");
		
		ToWrite(3, 15);
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {

		Cursor filesToDelete = null;
		try {
			String s = "select filename from ds_docattachments where state=? ";
			// Files are removed before super.OnFullReceive while their paths can still be read
			// from the table; a failure here is logged and the base step still runs.
			filesToDelete = DbHelper.query(_db, s, 5);
			
			while (filesToDelete.moveToNext()) {
				String path = filesToDelete.getString(0);
				FileUtils.deleteFileIfExists(path);
			}
		} catch (Exception e) {
			Logger.error("DocsAttachmentsTableReceive", "ERROR: cannot extract filename from database", e);
		} finally {
			if (filesToDelete != null) {
				filesToDelete.close();
			}
		}
		super.OnFullReceive(db);
	}

	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> values) {

	
		String fileName = null;
		
		
		try {			
			int masterID = (Integer) getValue(0);
			int docID = (Integer) getValue(1);
			int fileID = (Integer) getValue(2);
			int attrID = (Integer) getValue(6);
						
			// Reusing the stored file name means a re-sent attachment overwrites its existing file
			// instead of creating a second one.
			String query = "SELECT FileName FROM DS_DocAttachments WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?"; 
			Object[] args = {masterID, docID, fileID, attrID};
			
			Cursor cursor = null;
			try {
				cursor = DbHelper.query(_db, query, args);			
				if (cursor.moveToFirst()) {
					fileName = cursor.getString(0);
				}
			}
			finally {
				if (cursor != null) {cursor.close();}
			}		
			
			// Inactive rows stop here and report success without touching the received data.
			if (!isActive) {
				FileUtils.deleteFileIfExists(fileName);
				return true;
			}
		} catch (Exception e) {
			Logger.error("DocsAttachmentsTableReceive", "ERROR: cannot extract filename from database", e);
			return false;
		}
		
		
		// Index 4 of the raw row must carry the attachment bytes; any other value fails the row.
		Object dataRaw = values.get(4);
		if (!(dataRaw instanceof byte[])) {
			Logger.error("DocsAttachmentsTableReceive", "ERROR: bad data received");
			return false;
		}
		
		byte[] data = (byte[]) dataRaw;
		
		try {
			
			
			File attachmentDirectory = new File(_attachmentPath);
			if (!attachmentDirectory.exists()) {
				attachmentDirectory.mkdirs();
			}

			if (!attachmentDirectory.exists()) {
				Logger.error("DocsAttachmentsTableReceive", "Cannot open or create attachment folder on SD-card: " + _attachmentPath);
				return false;
			}

			// A new attachment gets a name built from the current time in milliseconds, e.g.
			// <path>/123456789.jpg, and the loop rebuilds it until no file of that name exists.
			if(fileName == null)
			{
				while (true) {
               		fileName = String.format("%s/%d.jpg", _attachmentPath, System.currentTimeMillis());
					File file = new File(fileName);
	
					if (!file.exists()) {
						break;
					}
				}
			}
			
			BufferedOutputStream out = null;
			try {
				// Passing false truncates any existing file, so the stored name ends up holding
				// exactly the new bytes.
				out = new BufferedOutputStream(new FileOutputStream(fileName, false));
				out.write(data);
			}
			finally {
				if (out != null) {
					out.close();
				}
			}
		}
		catch(Exception e) {
			String msg = String.format("Saving failed: masterFID: %s docID: %s fileID: %s attrID: %s", getValue(0), getValue(1), getValue(2), getValue(6));
			Logger.warn("DocsAttachmentsTableReceive", msg, e);
			return false;
		}

		// Only reached after a successful write: the received string in column 4 is replaced by
		// the local path that gets stored.
		setValue(4, fileName);
		
		return true;
	}

}
