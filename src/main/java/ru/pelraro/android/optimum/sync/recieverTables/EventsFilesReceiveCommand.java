/*
 * Receives event file rows into DS_EventsFiles and mirrors them as files under the events-files
 * path. A full receive with at least one row deletes every file listed in the table before the
 * base step. Each received row is then dispatched by its active flag. Active rows write their
 * bytes into a folder named MasterFID.EventID and replace the received name in column 4 with the
 * saved path. Inactive rows look up the stored path by their three keys and delete that file.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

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

public class EventsFilesReceiveCommand extends TableReceive {
	private static final String TAG = "EventsFilesReceiveCommand";

	private final String _imagesPath;
	private final SQLiteDatabase _db;

	/**
	 * Column index of the received file name; values.get(4) in onActiveRecord reads the raw bytes
	 * instead.
	 */
	private static final int kFileNameIndex = 4;

	public EventsFilesReceiveCommand(SQLiteDatabase db, IPathProvider pathProvider) {
		super("DS_EventsFiles");
		_db = db;
		_imagesPath = pathProvider.getEventsFilesPath();

		int colID = 0;
		ToReceive(ColumnValueType.R_int, colID++, "MasterFID");
		ToReceive(ColumnValueType.R_int, colID++, "EventID");
		ToReceive(ColumnValueType.R_int, colID++, "FileID");
		ToReceive(ColumnValueType.R_string, kFileNameIndex);
		ToIgnore(ColumnValueType.R_blob);
		ToReceiveActiveFlag();
		ToWrite(3, 15);
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// An empty full receive returns before super, so both the files and the base step are
		// skipped.
		if (getRowsCount() == 0) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = DbHelper.query(db, "SELECT FileName FROM DS_EventsFiles");
			if (cursor.moveToFirst()) {
				do {
					String filename = cursor.getString(0);
					FileUtils.deleteFileIfExists(filename);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		super.OnFullReceive(db);
	}

	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> values) {
		return isActive ? onActiveRecord(values) : onInactiveRecord(values);
	}

	private boolean onActiveRecord(ArrayList<Object> values) {

		int masterId = (Integer) getValue(0);
		int eventId = (Integer) getValue(1);
		int fileId = (Integer) getValue(2);

		try {
			File filenameFrom = new File((String) getValue(kFileNameIndex));
			byte[] data = (byte[]) values.get(4);
			
			// e.g. master 3 and event 41 give <eventsPath>/3.41.
			File imagesDir = new File(_imagesPath + File.separator + masterId + "." + eventId);
			if (!imagesDir.exists()) {
				imagesDir.mkdirs();
			}

			if (!imagesDir.exists()) {
				Logger.error(this.getClass().getSimpleName(), "Cannot open or create images folder on SD-card: %s", imagesDir.toString());
				return false;
			}

			// Only the last name segment of the received name is kept, so any folders in it are
			// dropped.
			String filenameTo = imagesDir + File.separator + filenameFrom.getName();
			
			Logger.info(TAG, "Saving file = %s", filenameTo);

			BufferedOutputStream out = null;
			try {
				// FileOutputStream without the append flag overwrites a file of the same name.
				out = new BufferedOutputStream(new FileOutputStream(filenameTo));
				out.write(data);

				// Set before close; if close then throws, the catch still returns false for the
				// row.
				setValue(kFileNameIndex, filenameTo);
			} finally {
				if (out != null) {
					out.close();
				}
			}
			return true;

		} catch (Exception e) {
			Logger.error(TAG, "Saving failed: " + " MasterFID: " + masterId
					+ " EventID: " + eventId + " FileID: " + fileId, e);
			return false;
		}

	}

	private boolean onInactiveRecord(ArrayList<Object> values) {		
		int masterId = (Integer) getValue(0);
		int eventId = (Integer) getValue(1);
		int fileId = (Integer) getValue(2);

		Cursor cursor = null;
		
		// Inactive rows are reported as success whether or not a stored file was found; an
		// exception from the query is not caught here.
		try {
			String query = "SELECT FileName FROM DS_EventsFiles WHERE MasterFID = ? AND EventID = ? AND FileID = ?"; 
			cursor = DbHelper.query(_db, query, masterId, eventId, fileId);			
			if (cursor.moveToFirst()) {
				String filename = cursor.getString(0);
				FileUtils.deleteFileIfExists(filename);
			}
		} finally {
			if (cursor != null) {cursor.close();}
		}
		
		return true;
		
	}
}
