/*
 * Receives DS_SysProfile rows and stores each logo outside the database. The logo blob is read but
 * not mapped to a column. OnReceiveRow writes non-empty bytes to an .svg file named by the row id
 * under the local profile path, then puts that relative path in column 1, or an empty string if
 * there are no bytes. Before a full receive, OnFullReceive deletes the files named by the stored
 * Logo paths.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class SysProfileReceive extends TableReceive {

	private static final String TAG = "SysProfileReceive";
	
	private static final String TABLE_NAME = "DS_SysProfile";
	
	private IPathProvider _pathProvider;
	private String _localProfilePath;
	
	public SysProfileReceive(IPathProvider pathProvider) {
		super(TABLE_NAME);
		
		_pathProvider = pathProvider;
		_localProfilePath = pathProvider.getLocalProfilePath();
		
		ToReceive(ColumnValueType.R_int, 0, "Id");
		// Save pictures to files
		ToIgnore(ColumnValueType.R_blob);	// Logo
		ToWrite(1, "");	// Logo
		
		// Evaluated once in the constructor, so every row received through this instance gets the
		// same SysSyncDate.
		ToWrite(2, DateUtils.to(DateUtils.now())); // SysSyncDate
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = DbHelper.query(db,
					"SELECT Logo FROM " + TABLE_NAME);
			if (cursor.moveToFirst()) {
				do {
					if (!cursor.isNull(0)) {
						String path = cursor.getString(0);
						path = _pathProvider.getFullPath(path);
						FileUtils.deleteFileIfExists(path);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Runs after the deletion, so the Logo paths are read as the table holds them before the
		// base full-receive step.
		super.OnFullReceive(db);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected boolean OnReceiveRow(boolean active,
			ArrayList<Object> values) 
	{
		int id = (Integer) getValue(0);
		try {
			File profilePath = new File(_pathProvider.getFullPath(_localProfilePath));
			if (!profilePath.exists()) {
				profilePath.mkdirs();
			}
			// Checked again after mkdirs, which covers both a failed create and a folder that
			// already existed.
			if (!profilePath.exists()) {
				Logger.error(TAG,
						"Cannot open or create folder on SD-card: %s",
						profilePath.toString());
				return false;
			}
			
			byte[] pictureBytes = (byte[]) values.get(1);
			if (pictureBytes != null && pictureBytes.length > 0) {
				// For a profile path P and id 5 this gives P/5.svg on a system whose separator is
				// a slash.
				String relativePath = String.format("%s%s%s.svg",
						_localProfilePath,
						File.separator,
						Integer.toString(id));
				Logger.info(TAG, "Saving file - %s", relativePath);
				
				BufferedOutputStream outStream = null;
				try {
					outStream = new BufferedOutputStream(
							new FileOutputStream(_pathProvider.getFullPath(relativePath)));
					
					outStream.write(pictureBytes);
					
					// Set only after the write, so a failed write leaves column 1 without the new
					// path and the catch below rejects the row.
					setValue(1, relativePath);
				} finally {
					if (outStream != null) {
						// Flush all buffers and close the stream
						outStream.close();
					}
				}
			} else {
				setValue(1, "");
			}
		} catch (Exception ex) {
			Logger.error(TAG,
					String.format("Saving failed: Id - %d", id),
					ex);
			return false;
		}
		return true;
	}
}
