/*
 * Receives object image rows into DS_ObjectsImages together with their files. getFileDir points
 * the base class at the temp directory. OnReceiveRow moves each received file into the images or
 * fonts folder, under a name built from the row's four key columns, and stores that relative path
 * in column 5. Deleted rows and full receives also delete the stored files, found through the
 * connection given to the constructor.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Receiver for DS_ObjectsImages table.
 * Manage temporary files.
 */
public class ObjectsImagesTableReceive extends TableReceive {
	private final static String TAG = "ObjectsImagesTableReceive";

	/**
	 * Directory reported to the base class by getFileDir.
	 */
	private File _tempDir = null;

	/**
	 * Relative folder paths: the relative form goes into the row, and PathManager.getFullPath
	 * turns it into a real location.
	 */
	private String _localPathFonts;
	private String _localPathImages;
	/**
	 * Used instead of the db argument of OnFullReceive, both for the query and for the base call.
	 */
	private SQLiteDatabase _db;

	public ObjectsImagesTableReceive(SQLiteDatabase db) {
		super("DS_ObjectsImages");

		_localPathImages = PathManager.getLocalImagesPath();
		_localPathFonts = PathManager.getLocalFontPath();

		_tempDir = new File(PathManager.getTempPath());
		_db = db;

		ToReceive(ColumnValueType.R_int, 0, "AttrID");
		ToReceive(ColumnValueType.R_int, 1, "DictID");
		ToReceive(ColumnValueType.R_int, 2, "ID");
		ToReceive(ColumnValueType.R_int, 3, "RecordID");
		ToReceive(ColumnValueType.R_time, 4);
		ToReceive(ColumnValueType.R_string, 5);
		// The file field arrives between columns 5 and 6 and is not stored as a column;
		// OnReceiveRow reads it at position 6 of the received row.
		ToIgnore(ColumnValueType.R_file);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceiveActiveFlag();
        ToWrite(7, Integer.valueOf(15));
		ToReceive(ColumnValueType.R_string, 8);
	}

	@Override
	protected File getFileDir() {
		return _tempDir;
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// With no rows, nothing is deleted, neither files nor table rows, because the base call is
		// skipped too.
		if (getRowsCount() == 0)
			return;

		Cursor cursor = null;

		// removing existing files
        try {
			cursor = DbHelper.query(_db, "SELECT ObjectImageFileName FROM DS_ObjectsImages");

            while (cursor.moveToNext()) {
                String fileName = PathManager.getFullPath(cursor.getString(0));

				FileUtils2.deleteFileIfExists(fileName);
			}

		} catch (Exception e) {
			// A failure while deleting files is only logged, and the table is still cleared by the
			// base call below.
			Logger.error(TAG, "Cannot extract filename from database", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		super.OnFullReceive(_db);
	}

	@Override
	protected boolean OnReceiveRow(boolean insert, ArrayList<Object> data) {
		// For a delete, the stored file is found by AttrID, DictID, ID and RecordID and removed; a
		// lookup error rejects the row.
		if (!insert) {
            try {
			    int AttrID = (Integer) getValue(0);
			    int DictID = (Integer) getValue(1);
			    int ID = (Integer) getValue(2);
			    int RecordID = (Integer) getValue(3);
			    String dbFileName = "";
			    Cursor cursor = null;

			    try {
					cursor = DbHelper.query(_db, "SELECT ObjectImageFileName FROM DS_ObjectsImages WHERE "
							+ "AttrID = ? AND DictId = ? AND Id = ? AND RecordID = ?",
							AttrID, DictID, ID, RecordID);
                
                    if (cursor.moveToFirst())
                        dbFileName = cursor.getString(0);

			    } finally {
				    if (cursor != null)
					    cursor.close();
			    }

			    String result = PathManager.getFullPath(dbFileName);

				FileUtils2.deleteFileIfExists(result);

			} catch (Exception e) {
				Logger.error(TAG, "Cannot extract filename from database", e);
				return false;
			}

			return true;
		}

		Object imageFileName = data.get(6);

		// Anything other than a File at this position rejects the row.
		if (!(imageFileName instanceof File)) {
			Logger.error(TAG, "ERROR: bad data received");
			return false;
		}

		// rename image file
		File file = (File) imageFileName;
		String newFileName;
		try {
			int AttrID = (Integer) getValue(0);
			// AttrID 1333 rows go to the fonts folder. The new name below is built under the same
			// folder.
			File toFolder = (AttrID == Attributes.ID.ATTR_PRINT_FORM_FONT) ? new File(PathManager.getFullPath(_localPathFonts)) : new File(PathManager.getFullPath(_localPathImages));

			// The extension comes from the name received in column 5, before that column is
			// overwritten with the new path.
			String fileExt = FileUtils.getExtension((String) getValue(5));

			if (!toFolder.exists())
				toFolder.mkdirs();

			// Checked again because mkdirs can fail, in which case the row is rejected.
			if (!toFolder.exists()) {
				Logger.error(TAG, "Cannot open or create images folder on SD-card: " + toFolder.toString());
				return false;
			}

			int DictID = (Integer) getValue(1);
			int ID = (Integer) getValue(2);
			int RecordID = (Integer) getValue(3);

			// Example: AttrID 7, DictID 2, ID 40 and RecordID 9, with a received name ending in
			// png, give "<images path>/7_2_40_9.png".
			newFileName = String.format(Locale.getDefault(), "%s/%d_%d_%d_%d.%s", (AttrID == Attributes.ID.ATTR_PRINT_FORM_FONT) ? _localPathFonts : _localPathImages, AttrID, DictID, ID, RecordID, fileExt);
            String fullFileName = PathManager.getFullPath(newFileName);
			Logger.debug(TAG, "Rename temporary file %s into %s", file.getAbsolutePath(), fullFileName);

			// renameTo moves the temp file to its final place; if it fails, the row is rejected
			// and column 5 is left as received.
			if (!file.renameTo(new File(fullFileName))) {
				Logger.error(TAG, "ERROR: cannot rename temporary file");
				return false;
			}

		} catch (Exception e) {
			Logger.error(TAG, String.format("Saving failed: AttrID: %d DictID: %d ID: %d RecordID: %d",
					getValue(0), getValue(1), getValue(2), getValue(3)), e);
			return false;
		}

		// store the relative path in the database
		setValue(5, newFileName);

		return true;
	}
}
