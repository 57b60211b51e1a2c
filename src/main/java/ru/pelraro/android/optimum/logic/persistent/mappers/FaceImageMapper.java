/*
 * Writes one face image record into DS_FaceImage. Face id, file name and state come from the
 * FaceImage, while dictionary id and id come from the ObjId key. File names still under the
 * temporary attachments folder are rewritten to the permanent attachments folder before they are
 * stored. The read-side overrides all return null.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.FaceImage;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class FaceImageMapper extends DbMapper<FaceImage> {

    @Override
    public void put(SQLiteDatabase db, FaceImage o, Object key) throws SQLiteException, IOException {
        if (db == null)
            return;

        // Any exception, including a key that is not an ObjId or a null file name, is logged and
        // not rethrown, so the caller cannot tell that the row was not written.
        try {
            ObjId id = (ObjId) key;
            String sql = "REPLACE INTO DS_FaceImage "
                    + " (FaceID, FileName, DictID, ID, State) "
                    + " VALUES (?, ?, ?, ?, ?)";

            DbHelper.execSQL(db,
                    sql, o.getFid(), getNormalPath(o.getFileName()),
                    id.getDictId(), id.getId(), o.getState());
        } catch (Exception e) {
            Logger.error("FaceImageMapper", "Cannot write record to DB", e);
        }
    }

    // Files still in the temporary attachments folder are stored under the permanent one
    private String getNormalPath(String fileName) {
        String attPath = PathManager.getLocalAttachmentsPath();
        String tmpPath = PathManager.getLocalAttachmentsTempPath();

        // Example: <temp>/x.jpg is stored as <attachments>/x.jpg; names outside the temporary
        // folder pass through unchanged.
        if (fileName.startsWith(tmpPath)) {
            return fileName.replaceFirst(tmpPath, attPath);
        }

        return fileName;
    }

    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    public FaceImage fetchObject(Cursor c, SQLiteDatabase db) {
        return null;
    }

    @Override
    protected Object[] getParameters(Object key) {
        return null;
    }

}
