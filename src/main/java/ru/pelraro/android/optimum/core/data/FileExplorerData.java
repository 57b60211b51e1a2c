/*
 * Lists one directory for a file picker: init takes the path from the Bundle or falls back to the
 * external storage root, then loads its entries sorted with directories first and then by name.
 * Below the root, the parent directory is put first so the user can move up.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.sort.Sorters;

public class FileExplorerData extends InitableImpl {

    private final static String ROOT_PATH = PathManager.getExternalStorageDirectory();

    public static final String KEY_PATH = "key_path";

    private File _path;
    private ArrayList<File> _files;

    /**
     * Directories sort before files; within each group names are compared with
     * Sorters.compareStrings.
     */
    private Comparator<File> _comparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            boolean dir1 = file1.isDirectory();
            boolean dir2 = file2.isDirectory();
            if (dir1 && !dir2) return -1;
            if (!dir1 && dir2) return 1;

            return Sorters.compareStrings(file1.getName(), file2.getName());
        }
    };


    public void init(Bundle data) {
        if (null != data && data.containsKey(KEY_PATH)) {
            String path = data.getString(KEY_PATH);
            _path = new File(path);
        }
        // Without KEY_PATH in the bundle, or with no bundle at all, browsing starts at the storage
        // root.
        if (null == _path) {
            _path = new File(ROOT_PATH);
        }
        _files = getFiles(_path);
    }

    public ArrayList<File> getFiles() {
        return _files;
    }

    public File getPath() {
        return _path;
    }

    /**
     * Returns an empty list when the path is not a directory or listFiles gives null. The parent
     * entry is added after sorting, so it stays first, and is skipped when the absolute path
     * equals the root path string.
     */
    private ArrayList<File> getFiles(File path) {
        ArrayList<File> result = new ArrayList<>();
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (null != files) {
                Collections.addAll(result, files);
                Collections.sort(result, _comparator);
                File parent = path.getParentFile();
                if (null != parent && !path.getAbsolutePath().equals(ROOT_PATH)) {
                    result.add(0, parent);
                }
            }
        }
        return result;
    }

}
