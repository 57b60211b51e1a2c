/*
 * File helpers: byte copying and appending, whole-file reads with errors collected in a caller's
 * StringBuilder, a file's CRC32, existence checks and deletion, opening a file in another app, and
 * running logcat or rm as child processes. copy is the core routine; copyFile and appendFile wrap
 * it and turn its exceptions into a boolean plus a log warning. readFile feeds getFileCRC32.
 * getOpenFileIntent feeds openFile and uses getExtension to look up the MIME type.
 */
package ru.pelraro.android.optimum.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * Class for auxiliary File operations
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Size in bytes of the chunk that copy reads and writes at a time.
     */
    private static final int BUFFER = 2048;

    /**
     * Copies bytes from the srcFile to the dstFile
     *
     * @param srcPath String
     * @param dstPath String
     * @param append boolean append to existing destination file of not, used for merging files
     * @throws IOException
     */
    public static final void copy(final String srcPath, final String dstPath, boolean append) throws IOException {
        // With append true, the source bytes go after the destination's existing content;
        // otherwise the destination is truncated. Exceptions propagate to the caller after the
        // streams are closed in finally.
        BufferedInputStream srcFileStream = null;
        BufferedOutputStream dstFileStream = null;

        try {
            srcFileStream = new BufferedInputStream(new FileInputStream(srcPath));
            dstFileStream = new BufferedOutputStream(new FileOutputStream(dstPath, append));

            byte[] data = new byte[FileUtils.BUFFER];

            while (true) {
                int count = srcFileStream.read(data, 0, FileUtils.BUFFER);
                // read returns -1 only at end of stream; each positive count is written unchanged.
                if (count == -1) {
                    break;
                }
                dstFileStream.write(data, 0, count);
            }
        } finally {
            // Either stream may still be null if its constructor threw, hence the checks.
            if (dstFileStream != null) {
                dstFileStream.flush();
                dstFileStream.close();
            }

            if (srcFileStream != null) {
                srcFileStream.close();
            }
        }
    }

    /**
     * Append srcFile to dstFile
     * @param srcPath String path to file to append
     * @param dstPath String path to initial file
     * @return boolean result of operation
     */
    public static boolean appendFile(final String srcPath, final String dstPath) {
        // Starts true and becomes false only when copy throws.
        boolean res = true;
        try {
            copy(srcPath, dstPath, true);
        } catch(final Exception e) {
            res = false;
            Logger.warn(TAG, "Append file failed: ", e);
        }

        return res;

    }

    /**
     * Copies bytes from the srcFile to the dstFile
     */
    public static final boolean copyFile(final String srcPath, final String dstPath) {
        // Starts false and becomes true only when copy returns normally.
        boolean res = false;
        try {
            copy(srcPath, dstPath, false);
            res = true;
        } catch(final Exception e) {
            Logger.warn(TAG, "Copy file failed: ", e);
        }

        return res;
    }

    /**
     * Returns the whole file content, or null with a reason appended to errMsg. A missing path, a
     * non-regular file, an empty file, a short read and a read exception all give null.
     */
    public final static byte[] readFile(final String fileName, final StringBuilder errMsg) {
        byte[] data = null;
        final File file = new File(fileName);

        if (!file.exists()) {
            errMsg.append("File does not exist: ").append(fileName);
        } else if (!file.isFile()) {
            errMsg.append("Path is not a file: ").append(fileName);
        } else {
            // The length is cast to int. An empty file is reported as an error instead of yielding
            // an empty array.
            final int sZFile = (int) file.length();
            if (sZFile == 0) {
                errMsg.append("Invalid file size: ").append(fileName);
            } else {
                data = new byte[sZFile];
                try {
                    final BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(file));
                    try {
                        // This single read must deliver every byte; any shorter count is reported
                        // as a read error and the data is dropped.
                        final int bytesReaded = bufferStream.read(data, 0, sZFile);
                        if (bytesReaded != sZFile) {
                            data = null;
                            errMsg.append("Error reading file: ").append(fileName);
                        }
                    }
                    finally {
                        if (bufferStream != null) {
                            bufferStream.close();
                        }
                    }

                } catch (final Exception e) {
                    Logger.warn(TAG, "Can't read file " + fileName, e);
                    data = null;
                    errMsg.append("Error reading file: ").append(fileName);
                }
            }
        }
        return data;
    }

    /**
     * Returns true when the file is absent or was deleted, and false only when deletion fails or
     * throws.
     */
    public static final boolean deleteFileIfExists(final String fileName) {

        boolean res = true;

        if (fileExists(fileName)) {
            try {
                final File file = new File(fileName);
                final boolean fRes = file.delete();
                if (!fRes) {
                    res = false;
                    Logger.warn(TAG, "Cannot delete file: %s", fileName);
                }
            }
            catch(final Exception e) {
                res = false;
                Logger.warn(TAG, "Error deleting file: %s", fileName, e);
            }
        }

        return res;
    }

    /**
     * Returns the file's CRC32 as a signed int, keeping the checksum's low 32 bits; for example,
     * 0xFFFFFFFF becomes -1. An unreadable or empty file gives 0 after the reason is logged.
     */
    public static final int getFileCRC32(final String fileName) {
        final StringBuilder errMsg = new StringBuilder(200);
        final byte[] data = readFile(fileName, errMsg);

        if (errMsg.length() > 0) {
            Logger.warn(TAG, errMsg.toString());
        }

        CRC32 crc32 = null;
        int result = 0;

        if (data != null) {
            crc32 = new CRC32();
            crc32.reset();
            crc32.update(data);
            result = (int) crc32.getValue();
        }
        return result;
    }

    public static final long getFileLength(final String filename) {
        return new File(filename).length();
    }

    /**
     * Every missing path is logged at info level.
     */
    public static final boolean fileExists(final String filename) {
        final boolean exists = new File(filename).exists();
        if (!exists) {
            Logger.info(TAG, "File does not exist: %s", filename);
        }
        return exists;
    }

    public static void openFile(final Context ctx, final String filePath) {
        final Intent intent = getOpenFileIntent(ctx, filePath);

        // A null intent means the path is missing, is not a file, or has no known MIME type. Any
        // exception from startActivity, for example when no app handles the type, gets the same
        // toast.
        if (intent == null) {
            Toaster.showLongToast(ctx, R.string.MSG_NO_PROPER_APP);
        } else {
            try {
                ctx.startActivity(intent);
            }
            catch(final Exception e) {
                Toaster.showLongToast(ctx, R.string.MSG_NO_PROPER_APP);
            }
        }
    }

    public static Intent getOpenFileIntent(final Context ctx, final String filePath) {
        Intent intent = null;

        // Returns null unless the path names an existing regular file whose extension maps to a
        // MIME type. The extension is lowercased before lookup, so "a.PDF" is looked up as "pdf".
        if (filePath != null) {
            final File file =  new File(filePath);
            if (file.exists() && file.isFile()) {

                final MimeTypeMap mimeMap = MimeTypeMap.getSingleton();

                final String mime = mimeMap.getMimeTypeFromExtension(FileUtils.getExtension(filePath).toLowerCase());

                if (mime != null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Another app may open only a content URI of the program's file provider, with
                    // read permission; a file URI makes startActivity throw from Android 7 on.
                    intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file), mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }

        return intent;
    }

    /**
     * Returns true once logcat has been started. The dump is written by that separate process, so
     * the file may still be filling when this returns.
     */
    public static boolean extractLogCat(final File file) {
        boolean res = false;

        try {
            if (!file.exists()) {
                // The file is created up front so it exists before logcat writes to it.
                file.createNewFile();
            }

            // arguments passed separately so the path is never split or interpreted
            final String[] cmd = { "logcat", "-d", "-v", "time", "-f", file.getAbsolutePath() };

            Runtime.getRuntime().exec(cmd);

            res = true;
        }
        catch (final IOException e) {
            Logger.error(TAG, "LogCat extracting failed", e);
        }

        return res;
    }

    /**
     * Returns true once rm has been started for an existing path, and false when the path is
     * absent or exec throws. The deletion itself runs in the child process.
     */
    public static boolean dropDir(final String dirPath) {
        final File dir = new File(dirPath);
        boolean result = false;

        if (dir.exists()) {
            try {
                // arguments passed separately so the path is never split or interpreted
                final String[] cmd = { "rm", "-r", dir.getPath() };
                Runtime.getRuntime().exec(cmd);
                result = true;
            }
            catch (final IOException e) {}
        }

        return result;
    }

    /**
     * When the platform call yields an empty string, the text after the last dot is used instead;
     * for example, "report.v2.pdf" gives "pdf". A name with no dot yields the empty string.
     */
    public static String getExtension(final String fName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fName);
        if (extension.length() == 0) {
            int idx = fName.lastIndexOf('.');
            if (idx != -1) {
                extension = fName.substring(idx + 1);
            }
        }
        return extension;
    }
}
