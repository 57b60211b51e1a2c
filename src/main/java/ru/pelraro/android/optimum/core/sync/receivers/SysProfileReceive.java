/*
 * Receives DS_SysProfile rows whose binary column is saved as an SVG file, keeping only the
 * relative file name in column 1. A full receive first deletes every logo file the current rows
 * point to, then calls the base. For each row, the bytes are written to the local profile folder
 * under the row's ID; an empty string is stored when no bytes arrived.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class SysProfileReceive extends TableReceive {
    private static final String TAG = "SysProfileReceive";

    private static final String TABLE_NAME = "DS_SysProfile";
	
	public SysProfileReceive() {
		super(TABLE_NAME);

        ToReceive(ColumnValueType.R_int, 0, "Id");
        // OnReceiveRow takes the blob from values index 1; column 1 starts as an empty string. The
        // time for column 2 is computed once here, so every row received by this instance gets the
        // same timestamp.
        ToIgnore(ColumnValueType.R_blob);
        ToWrite(1, "");
        ToWrite(2, DateUtils.to(DateUtils.now()));
    }

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
        // deleting exists logo images
        Cursor c = null;
        try {
            // Old logo names are read here, before super.OnFullReceive is called; rows with a null
            // Logo are skipped and other paths are deleted only if the file exists.
            c = DbHelper.query(db, "SELECT Logo FROM DS_SysProfile");
            if (c.moveToFirst()) {
                do {
                    if (!c.isNull(0)) {
                        FileUtils2.deleteFileIfExists(PathManager.getFullPath(c.getString(0)));
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        super.OnFullReceive(db);
    }

    @Override
	protected boolean OnReceiveRow(boolean status, ArrayList<Object> values) {
        int id = (Integer) getValue(0);
		try {
            File dir = new File(PathManager.getFullPath(PathManager.getLocalProfilePath()));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // mkdirs can fail without throwing, so existence is checked again; if the folder is
            // still missing, the row is logged and rejected with false.
            if (!dir.exists()) {
                Logger.error(TAG, "Cannot open or create folder on SD-card: %s", dir.toString());
                return false;
            }

            byte[] data = (byte[]) values.get(1);
            // A null or empty blob stores an empty string, so column 1 never keeps binary data.
            if (data != null && data.length > 0) {
                // Example: ID 7 with profile path P gives P/7.svg; this relative name is stored,
                // while PathManager's full path is used to open the file.
                String fileName = String.format("%s%s%s.svg", PathManager.getLocalProfilePath(), File.separator, Integer.toString(id));
                Logger.info(TAG, "Saving file - %s", fileName);

                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(PathManager.getFullPath(fileName)));
                    out.write(data);
                    // Set only after the write succeeds; if writing throws, the stream is closed
                    // in finally and the outer catch logs the ID and returns false.
                    setValue(1, fileName);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } else {
                setValue(1, "");
            }

			return true;
		} catch (Exception e) {
            Logger.error(TAG, String.format("Saving failed: Id - %d", id), e);
			return false;
		}
	}
	
}
