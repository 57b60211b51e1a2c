/*
 * Receives object images and print-form fonts for DS_ObjectsImages, keeping each file on disk and
 * its relative path in the table. For an active row, OnReceiveRow takes the received File from
 * columns index 6 and renames it into the fonts or images folder under a name built from the four
 * key values. It then replaces the file name in value 5 with that relative path. For an inactive
 * row, it looks up the stored path by the same keys and deletes that file. OnFullReceive deletes
 * every file listed in the table before the base class clears the rows.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class ObjectsImagesTableReceive extends TableReceive {
    private static final String TAG = ObjectsImagesTableReceive.class.getSimpleName();
    private IPathProvider _pathProvider;
    private String _localPathImages;
    private String _localPathFonts;
    /**
     * Attribute id that marks a font. Rows with this AttrID go to the fonts folder, and all others
     * go to the images folder.
     */
    private int _attrPrintFormFont;
    private File _tempDir = null;
    /**
     * Database given at construction. OnFullReceive and the inactive-row lookup query this one,
     * not the db argument passed to OnFullReceive.
     */
    private SQLiteDatabase _db;

    public ObjectsImagesTableReceive(SQLiteDatabase db, SynchronizationConfig config) {
        super("DS_ObjectsImages");

        _pathProvider = config.getPathProvider();
        _localPathImages = _pathProvider.getLocalImagesPath();
        _localPathFonts = _pathProvider.getLocalFontPath();
        _tempDir = new File(_pathProvider.getTempPath());
        _attrPrintFormFont = config.getAttributeIdsProvider().getAttrPrintFormFont();
        _db = db;

        ToReceive(ColumnValueType.R_int, 0, "AttrID");                                  // AttrID
        ToReceive(ColumnValueType.R_int, 1, "DictID");                                  // DictID
        ToReceive(ColumnValueType.R_int, 2, "ID");                                     // ID
        ToReceive(ColumnValueType.R_int, 3, "RecordID");                                     // RecordID
        ToReceive(ColumnValueType.R_time, 4);                                     // ObjectRecordsLastModified
        ToReceive(ColumnValueType.R_string, 5);                                     // ObjectImageFileName
        ToIgnore(ColumnValueType.R_file);
        ToReceive(ColumnValueType.R_int, 6);                                          // ObjectImageData
        ToReceiveActiveFlag();
        ToWrite(7, Integer.valueOf(15));
        ToReceive(ColumnValueType.R_string, 8);                                       // ObjectImageFileName_S
    }

    @Override
    protected File getFileDir() {
        // The temp directory from the path provider is what this receiver reports as its file
        // directory.
        return _tempDir;
    }

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        // With zero rows, a full receive leaves both the existing files and the table rows
        // untouched, since the base OnFullReceive is skipped too.
        if (getRowsCount() == 0) // Nothing to received. Complete.
            return;

        Cursor cursor = null;
        try {
            String SQL = "SELECT ObjectImageFileName FROM DS_ObjectsImages";
            cursor = DbHelper.query(_db, SQL);

            if (cursor.moveToFirst()) {
                // isLast is checked before moving, so the loop ends after the last row. Each
                // stored name is a relative path resolved by getFullPath.
                for (; ; ) {
                    String fileName = cursor.getString(0);
                    String path = _pathProvider.getFullPath(fileName);
                    FileUtils.deleteFileIfExists(path);
                    if (cursor.isLast()) break;
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Standard action, delete from DB
        super.OnFullReceive(_db);
    }

    @Override
    protected boolean OnReceiveRow(boolean active, ArrayList<Object> columns) {
        if (active) {
            Object o = columns.get(6);
            // Anything other than a File, including null, rejects the row with false.
            if (!(o instanceof File)) {
                Logger.error(TAG, "ERROR: bad data received");
                return false;
            }

            File fileTemp = (File) o;

            String fileName = null;
            try {
                int attrId = (Integer) getValue(0);

                File imagesDir;
                if (attrId == _attrPrintFormFont) {
                    imagesDir = new File(_pathProvider.getFullPath(_localPathFonts));
                } else {
                    imagesDir = new File(_pathProvider.getFullPath(_localPathImages));
                }
                // The extension is taken from the received name in value 5. The rest of that name
                // is not kept.
                String ext = FileUtils.getExtension((String) getValue(5));

                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }

                // Checked again after mkdirs because its result is not used. A folder that still
                // does not exist fails the row.
                if (!imagesDir.exists()) {
                    Logger.error(TAG, "Cannot open or create images folder on SD-card: " + imagesDir.toString());
                    return false;

                }

                int dictId = (Integer) getValue(1);
                int id = (Integer) getValue(2);
                int recordId = (Integer) getValue(3);
                // The stored name is built from the key fields. For example, attr 3, dict 1, id
                // 42, record 7 with "jpg" gives images/3_1_42_7.jpg. Fonts use the fonts path.
                fileName = String.format(Locale.getDefault(), "%s/%d_%d_%d_%d.%s",
                        (attrId == _attrPrintFormFont) ? _localPathFonts : _localPathImages,
                        attrId, dictId, id, recordId, ext);

                String destination = _pathProvider.getFullPath(fileName);

                Logger.debug(TAG, "Rename temporary file %s into %s", fileTemp.getAbsolutePath(), destination);
                // On a failed rename, the temporary file stays where it is and the row returns
                // false.
                if (!fileTemp.renameTo(new File(destination))) {
                    Logger.error(TAG, "ERROR: cannot rename temporary file");
                    return false;
                }

            } catch (Exception e) {
                // Any exception, such as a failed Integer cast of a key value, is logged with the
                // four key values and fails the row.
                String message = String.format("Saving failed: AttrID: %d DictID: %d ID: %d RecordID: %d",
                        getValue(0), getValue(1), getValue(2), getValue(3));
                Logger.error(TAG, message, e);

                return false;
            }
            // Stores the relative path in place of the received name. OnFullReceive and inactive
            // rows later resolve it with getFullPath to delete the file.
            setValue(5, fileName);
            return true;
        }
        else {
            try {
                int attrId = (Integer) getValue(0);
                int dictId = (Integer) getValue(1);
                int id = (Integer) getValue(2);
                int recordId = (Integer) getValue(3);

                Cursor cursor = null;
                String fileName = "";

                try {
                    String SQL =
                            "SELECT ObjectImageFileName " +
                                    "FROM DS_ObjectsImages " +
                                    "WHERE AttrID = ? AND DictId = ? AND Id = ? AND RecordID = ?";
                    // The four keys select the stored row. When several rows match, only the first
                    // row's file is deleted.
                    cursor = DbHelper.query(_db, SQL, attrId, dictId, id, recordId);

                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                String fullPath = _pathProvider.getFullPath(fileName);
                FileUtils.deleteFileIfExists(fullPath);
            } catch (Exception e) {
                Logger.error(TAG, "Cannot extract filename from database", e);
                return false;
            }
            // An inactive row succeeds even when no stored row was found.
            return true;
        }
    }

}
