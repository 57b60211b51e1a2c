/*
 * Lists the log files in the app's files directory, newest first, and shows a tapped one in a
 * WebView inside a dialog. loadFiles fills _files once, when the view is created. The list rows
 * are built from _files in the same order, so a row position indexes straight into it. showLog
 * reads the whole file as UTF-8 text and hands it to the WebView as HTML. A read error is logged
 * and no dialog appears.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;

/**
 * The log files of the application (written as HTML into the files directory, see
 * LoggerManager), newest first; a picked file is shown in a web view.
 */
public class LogsViewFragment extends Fragment {

    private static final String LOG_FILE_SUFFIX = ".log.html";

    /**
     * Filled by loadFiles; its order must stay equal to the adapter's rows, because clicks index
     * into it by position.
     */
    private final List<File> _files = new ArrayList<File>();

    public static LogsViewFragment getInstance() {
        return new LogsViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadFiles();
        List<String> names = new ArrayList<String>();
        for (File file : _files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLog(_files.get(position));
            }
        });
        return listView;
    }

    private void loadFiles() {
        _files.clear();
        File[] files = getActivity().getFilesDir().listFiles();
        // listFiles returns null when the directory cannot be listed, and the list is then left
        // empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(LOG_FILE_SUFFIX)) {
                _files.add(file);
            }
        }
        Collections.sort(_files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // The arguments are swapped to sort in descending order: a file modified at 200
                // comes before one modified at 100.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
    }

    private void showLog(File file) {
        String html;
        try {
            html = readFile(file);
        } catch (IOException e) {
            Logger.error("LogsViewFragment", "Couldn't read log file " + file, e);
            return;
        }
        WebView webView = new WebView(getActivity());
        // No base URL is given, and the text is declared as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        new AlertDialog.Builder(getActivity())
                .setTitle(file.getName())
                .setView(webView)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and decodes it as UTF-8; the stream is
     * closed in finally even when reading fails.
     */
    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
