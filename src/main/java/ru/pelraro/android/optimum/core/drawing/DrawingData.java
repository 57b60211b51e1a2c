/*
 * Holds the state behind the drawing screen: the attachment name formatter and the brush, eraser
 * and colour settings. init must run first, because it sets the formatter from the arguments and
 * loads the settings from shared preferences. The setters change the settings only in memory until
 * saveDrawOptions persists them. save writes a Bitmap as a JPEG to the path the formatter gives,
 * after checking storage permissions and making the directory.
 */
package ru.pelraro.android.optimum.core.drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;

public class DrawingData extends InitableImpl {
    private static final String TAG = "DrawingData";
    private DrawingPreferences drawingPreferences;
    private IAttachmentNameFormat nameFormat;

    /**
     * In-memory copy of three ints from the private "DrawingOptions" preferences file.
     */
    @SuppressWarnings("unused")
    private static class DrawingPreferences {
        private static final String SP_NAME = "DrawingOptions";
        private static final String PREF_PAINT_SIZE = "PaintSize";
        private static final String PREF_ERASER_SIZE = "EraserSize";
        private static final String PREF_COLOR_INDEX = "ColorIndex";


        /**
         * Defaults used when a key has never been stored.
         */
        int paintSize = 20;
        int eraserSize = 40;
        int colorIndex = 0;

        public DrawingPreferences(Context context) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            paintSize = sp.getInt(PREF_PAINT_SIZE, paintSize);
            eraserSize = sp.getInt(PREF_ERASER_SIZE, eraserSize);
            colorIndex = sp.getInt(PREF_COLOR_INDEX, colorIndex);
        }

        public void save(Context context) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PREF_PAINT_SIZE, paintSize);
            editor.putInt(PREF_ERASER_SIZE, eraserSize);
            editor.putInt(PREF_COLOR_INDEX, colorIndex);
            // apply writes to disk in the background, but the values are readable from the
            // preferences in this process at once.
            editor.apply();
        }
    }

    @Override
    public void init(Bundle args) {
        // Key written by DrawingActivity.show; when it is absent, a default format from
        // CameraService is used.
        nameFormat = (IAttachmentNameFormat) args.getSerializable("attachment_name_formatter");
        if (nameFormat == null) {
            nameFormat = CameraService.generateNameFormat();
        }
        drawingPreferences = new DrawingPreferences(getContext());
    }

    /**
     * Returns the absolute path, or null when the storage permissions are missing or revoked,
     * the directory can't be made, or the image can't be written.
     */
    public String save(Bitmap b) {

        // The formatter's name is used as a full file path, and its parent is the directory to
        // create.
        String fileName = nameFormat.getName();
        File file = new File(fileName);
        File dir = file.getParentFile();

        // true once the target directory is known to exist
        boolean mkdirs = false;
        try {
            if (PermissionRequestRunner.arePermissionsGranted(getContext(),
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // mkdirs returns false both on failure and when the directory already exists, so
                // exists() tells them apart; an existing directory still counts as success.
                if (!dir.mkdirs()) {
                    mkdirs = dir.exists();
                } else {
                    mkdirs = true;
                }
            } else {
                Logger.warn(TAG, "Read and write external storage permissions are denied");
            }
        } catch (SecurityException se) {
            // A revoked permission surfacing as SecurityException leaves mkdirs false, so save
            // returns null.
            Logger.warn(TAG, "Read and write external storage permissions have been revoked", se);
        }
        if (!mkdirs) {
            return null;
        }

        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so reusing a name overwrites the
            // earlier image.
            fos = new FileOutputStream(file);
            // JPEG at quality 90 of 100; JPEG has no alpha channel, so any transparency is lost.
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException while creating, opening or writing gives null; the stream is still
            // closed in finally.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Persists the current in-memory values; without this call, changes made through the setters
     * are lost when a new instance loads from preferences.
     */
    public void saveDrawOptions(Context context) {
        drawingPreferences.save(context);
    }

    public int getPaintSize() {
        return drawingPreferences.paintSize;
    }

    public void setPaintSize(int paintSize) {
        this.drawingPreferences.paintSize = paintSize;
    }

    public int getEraserSize() {
        return drawingPreferences.eraserSize;
    }

    public void setEraserSize(int eraserSize) {
        this.drawingPreferences.eraserSize = eraserSize;
    }

    public int getColorIndex() {
        return drawingPreferences.colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.drawingPreferences.colorIndex = colorIndex;
    }
}
