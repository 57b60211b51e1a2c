/*
 * Receives document attachment rows into DS_DocAttachments and keeps each file body on disk rather
 * than in the table. For each row, OnReceiveRow finds the existing file name by masterFID, docID,
 * fileID and attrID. An inactive row deletes that file. An active row writes the blob to that
 * file, or to a new time-based name in the local attachments folder, and then stores the relative
 * name in column 4. A full receive first deletes the files of rows in state 5 and then hands off
 * to the base class.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.annotation.SuppressLint;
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

/**
 * Прием вложений в документы
 * 
 */
@SuppressLint("DefaultLocale")
public class DocsAttachmentsTableReceive extends TableReceive {

	private final static String TAG = DocsAttachmentsTableReceive.class.getSimpleName();
	/**
	 * Used for the file name lookups in place of the db argument passed to OnFullReceive.
	 */
	private SQLiteDatabase _db;
	private String _localAttachmentPath;
	
	private IPathProvider _pathProvider;

	public DocsAttachmentsTableReceive(SQLiteDatabase db,
			IPathProvider pathProvider, int serverVersion) {
		super("DS_DocAttachments");
		_pathProvider = pathProvider;
		_localAttachmentPath = pathProvider.getLocalAttachmentsPath();
		_db = db;

		// The full-delete query keeps rows whose state is 7.
		setFullDeleteQuery(String.format(
				"delete from ds_docattachments where state <> %d ",
				Integer.valueOf(7)));

		ToReceive(ColumnValueType.R_int, 0, "masterFID");
		ToReceive(ColumnValueType.R_int, 1, "docID");
		ToReceive(ColumnValueType.R_int, 2, "fileID");
		// Column 4 holds the file name. OnReceiveRow overwrites it with setValue once the blob is
		// saved.
		ToReceive(ColumnValueType.R_string, 4);
		// The file body arrives as a blob and is not stored in a column; OnReceiveRow reads it
		// from values index 4 and writes it to disk.
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_time, 5);
		ToReceive(ColumnValueType.R_int, 6, "attrID");
		if (serverVersion >= 181) {
			ToReceive(ColumnValueType.R_string, 7);
		}

		ToWrite(3, Integer.valueOf(15));
	}

	/**
	 * A failed lookup is only logged, and the base full receive still runs afterwards.
	 */
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = DbHelper
					.query(_db,
							"select filename from ds_docattachments where state=? ",
							5);

			while (c.moveToNext()) {
				final String fileName = c.getString(0);
				FileUtils.deleteFileIfExists(_pathProvider.getFullPath(fileName));
			}
		} catch (Exception ex) {
			Logger.error(TAG, "ERROR: cannot extract filename from database",
					ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		super.OnFullReceive(db);
	}

	@Override
	protected boolean OnReceiveRow(boolean active,
			ArrayList<Object> values) {

		String fileName = null;

		try {
			int masterFID = (Integer) this.getValue(0);
			int docID = (Integer) this.getValue(1);
			int fileID = (Integer) this.getValue(2);
			int attrID = (Integer) this.getValue(6);

			Object[] params = new Object[] { masterFID, docID, fileID, attrID };

			Cursor c = null;
			try {
				c = DbHelper
						.query(_db,
								"SELECT FileName FROM DS_DocAttachments WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?",
								params);

				// With no matching row, fileName stays null, so an active row gets a new name
				// below.
				if (c.moveToFirst()) {
					fileName = c.getString(0);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// For an inactive row, the old file is only deleted and the row is accepted
			// without saving the blob.
			if (!active) {
				FileUtils.deleteFileIfExists(_pathProvider.getFullPath(fileName));

				return true;
			}

		} catch (Exception ex) {
			Logger.error(TAG, "ERROR: cannot extract filename from database",
					ex);

			return false;
		}

		// values is in read order, and index 4 there is the ignored blob. getValue and setValue
		// use column positions, where 4 is the file name string.
		Object obj = values.get(4);
		if (!(obj instanceof byte[])) {
			Logger.error(TAG, "ERROR: bad data received");
			return false;
		}
		byte[] photo = (byte[]) obj;
		BufferedOutputStream out = null;

		try {
			final File file = new File(
					_pathProvider.getFullPath(_localAttachmentPath));

			if (!file.exists()) {
				file.mkdirs();
			}
			// The second check covers a mkdirs call that failed; its result is not checked
			// directly.
			if (!file.exists()) {
				Logger.error(TAG, "Cannot open or create attachment folder on SD-card: " + _localAttachmentPath);
				return false;
			}

			// Builds names like "<local path>/123456789.jpg" and retries while a file with that
			// millisecond name already exists.
			if (fileName == null) {
				// pick a time-based name that is not taken yet
				do {
					fileName = String.format("%s/%d.jpg", _localAttachmentPath,
							System.currentTimeMillis());
				} while (new File(_pathProvider.getFullPath(fileName)).exists());
			}

			try {
				// false opens the file for overwrite, so an existing attachment is replaced rather
				// than appended to.
				out = new BufferedOutputStream(new FileOutputStream(
						_pathProvider.getFullPath(fileName), false));
				out.write(photo);
			} finally {
				if (out != null) {
					out.close();
				}
			}

		} catch (Exception e) {
			final String loggerMessage = String
					.format("Saving failed: masterFID: %s docID: %s fileID: %s attrID: %s",
							getValue(0), getValue(1), getValue(2),
							getValue(6));
			Logger.warn(TAG, loggerMessage, e);
			return false;
		}

		// Stores the relative name rather than the full path, so later lookups can pass it through
		// getFullPath again.
		this.setValue(4, fileName);

		return true;
	}
}
