/*
 * Receives profile rows into DS_SysProfile, saves each row's SVG bytes as a file under the profile
 * path and stores that file's path in place of the bytes. Before a full receive, OnFullReceive
 * deletes every file named in the existing Logo column, then hands over to the base class.
 * OnReceiveRow creates the folder if needed and writes the file. It returns false when the folder
 * is missing or saving throws.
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
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.IPathProvider;

public class SysProfileReceive extends TableReceive {

	private final static String TAG = SysProfileReceive.class.getSimpleName();
	private final static String TABLE_NAME = "DS_SysProfile";

	private String _profilePath;

	public interface COL {
		int ID = 0;
		int SVG = 1;
		int ACTIVEFLAG = 2;
	}

	public SysProfileReceive(IPathProvider pathProvider) {
		super(TABLE_NAME);

		_profilePath = pathProvider.getProfilePath();

		ToReceive(ColumnValueType.R_int, COL.ID, "Id");
		ToIgnore(ColumnValueType.R_blob);
		ToWrite(COL.SVG, "");
		// The timestamp is computed once at construction, so every row received by this instance
		// gets the same ACTIVEFLAG value.
		ToWrite(COL.ACTIVEFLAG, Double.valueOf(DateUtils.to(DateUtils.now())));
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		Cursor cursor = null;
        try {
        	cursor = DbHelper.query(db, "SELECT Logo FROM " + TABLE_NAME);

            if (cursor.moveToFirst()) {
                do {
                    // NULL Logo values name no file and are skipped.
                    if (!cursor.isNull(0)) {
                    	String logoFile = cursor.getString(0);
                        FileUtils.deleteFileIfExists(logoFile);
                    }
                } while (cursor.moveToNext());
            }
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        super.OnFullReceive(db);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> values) {
		boolean result = false;

		int id = (Integer) getValue(COL.ID);

		try {
			File path = new File(_profilePath);

			if (!path.exists()) {
				path.mkdirs();
			}

			// mkdirs can fail, so existence is checked again; if the folder is still missing, the
			// row is rejected.
			if (!path.exists()) {
				Logger.error(TAG, "Cannot open or create folder on SD-card: %s", path.toString());
			}
			else {
				byte[] imageBytes = (byte[]) values.get(COL.SVG);

				if (imageBytes != null && imageBytes.length > 0) {
					// With a profile path of profiles and ID 12 this gives profiles/12.svg,
					// overwriting any earlier file for that ID.
					String fileName = String.format("%s%s%s.svg", _profilePath, File.separator, Integer.toString(id));

					Logger.info(TAG, "Saving file - %s", fileName);

					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(fileName));
						bos.write(imageBytes);
						// The column is switched to the file path only after the bytes have been
						// written.
						setValue(COL.SVG, fileName);
					} finally {
						if (bos != null) {
                            bos.close();
                        }
					}
				}
				else {
					setValue(COL.SVG, "");
				}

				result = true;
			}
		}
		catch (Exception e) {
			Logger.error(TAG, String.format("Saving failed: Id - %d", id), e);
		}
        return result;
	}
}
