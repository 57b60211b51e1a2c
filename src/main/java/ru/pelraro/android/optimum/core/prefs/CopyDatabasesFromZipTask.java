/*
 * Restores three databases from a zip file found at the root of external storage. processing
 * unpacks the zip's .db3 entries into a fresh "unzip" folder under the cache directory. It
 * requires all three expected files to be present and copies each one onto its own database path.
 * It then deletes the folder and reports success only if all three copies succeed. postProcessing
 * maps that result to a message.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class CopyDatabasesFromZipTask extends SettingsAsyncTaskWrapper<Boolean> {
    protected Context _context;
    protected String _zipFile;

    public CopyDatabasesFromZipTask(Context context, String file) {
        super(context.getString(R.string.pref_copy_db_progress));
        _context = context;
        _zipFile = file;
    }

    @Override
    protected Boolean processing() {
        // The file name is resolved against the external storage root, not used as an absolute
        // path.
        File zip = new File(Environment.getExternalStorageDirectory(), _zipFile);
        if (!zip.exists()) {
            return Boolean.FALSE;
        }

        // Each failure before the copies returns FALSE and leaves the current databases untouched.
        File tempDirectory = createTempDirectory();
        if (tempDirectory == null) {
            return Boolean.FALSE;
        }

        if (!unzip(zip, tempDirectory)) {
            return Boolean.FALSE;
        }

        File defaultDB = new File(tempDirectory, "support_optimum.db3");
        File gpsDB = new File(tempDirectory, "support_gps.db3");
        File syncDB = new File(tempDirectory, "support_sync.db3");

        // All three files must be present. If any one is missing, nothing is copied, even when the
        // other two exist.
        if (!defaultDB.exists() || !gpsDB.exists() || !syncDB.exists()) {
            return Boolean.FALSE;
        }

        // The three copies are separate statements, so a failed first copy does not stop the
        // second and third.
        boolean defaultCopy = FileUtils.copyFile(defaultDB.getAbsolutePath(),
                PathManager.getDatabasePath(_context));

        boolean gpsCopy = FileUtils.copyFile(gpsDB.getAbsolutePath(),
                PathManager.getGpsDatabasePath(_context));

        boolean syncCopy = FileUtils.copyFile(syncDB.getAbsolutePath(),
                PathManager.getSyncDatabasePath(_context));

        // This line is reached only after the copies. An early return leaves the folder in place,
        // and createTempDirectory clears it at the start of the next run.
        deleteDirectory(tempDirectory);

        return defaultCopy && gpsCopy && syncCopy;
    }

    /**
     * Returns a new, empty cache/unzip folder. It returns null if an existing folder cannot be
     * removed or the folder cannot be created.
     */
    private File createTempDirectory() {
        File cacheDir = _context.getCacheDir();
        File unzipDir = new File(cacheDir, "unzip");
        if (unzipDir.exists() && !deleteDirectory(unzipDir)) {
            return null;
        }

        if (!unzipDir.mkdirs()) {
            return null;
        }
        return unzipDir;
    }

    @Override
    protected String postProcessing(Boolean result) {
        int messageID = R.string.pref_copy_db_error;

        // The success message is chosen only for Boolean.TRUE. Null or false selects the
        // copy-error message.
        if (result != null && result.booleanValue()) {
            messageID = R.string.pref_copy_from_zip_done;
        }
        return _context.getString(messageID);
    }

    /**
     * Extracts only non-directory entries whose name contains ".db3" anywhere, writing each one to
     * outputDir plus the entry name. Any exception makes the whole call return false.
     */
    public static boolean unzip(File file, File outputDir) {
        try {
            FileInputStream fis = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(fis);
            // The trailing separator stops a sibling path from passing the prefix check:
            // "/cache/unzip2/x.db3" does not start with "/cache/unzip/".
            String outputDirPath = outputDir.getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory() || !ze.getName().contains(".db3"))
                    continue;

                File outputFile = new File(outputDir, ze.getName());

                // Skip entries that would be written outside the output directory
                if (!outputFile.getCanonicalPath().startsWith(outputDirPath))
                    continue;

                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(outputFile);

                // Copies in 4096-byte chunks. read returns -1 at the end of the current entry, not
                // the end of the archive.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                zis.closeEntry();

                fos.close();
            }

            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the folder's contents depth-first and then the folder itself. The result reflects
     * only that last delete, so a failed delete of an inner file shows up as a failed delete of
     * its non-empty parent.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            // If the folder exists but its listing is null, the method returns true without
            // deleting anything.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // A folder that does not exist reaches this line directly, and delete on it returns false.
        return directory.delete();
    }
}
