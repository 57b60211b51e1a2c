/*
 * Shows a numbered list of file names and opens a files-list dialog with the full paths. Unlike
 * edit items, action always opens the dialog and passes "read_only" when the item is not editable.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

/**
 * Files list PropertyItem
 *
 */
public class FilesListPropertyItem extends PropertyItem {

    private ArrayList<String> _files;

    public FilesListPropertyItem(int id, String name, ArrayList<String> files) {
        super(id, name);

        // The list must be non-null, since getValue iterates it directly.
        _files = files;
    }

    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        int counter = 0;

        // Example: ["/a/x.pdf", "/b/y.jpg"] gives "1) x.pdf\n2) y.jpg", with no trailing newline.
        for (String file : _files) {
            counter++;
            sb.append(counter);
            sb.append(") ");
            sb.append(getFileName(file));
            if (counter < _files.size())
                sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public void action(Fragment fragment) {
        Bundle params = new Bundle();
        params.putString("title", name());
        params.putStringArrayList("string_array_list", _files);
        params.putBoolean("read_only", !isEditable());
        DialogsFragment.filesListDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return Type.FilesList;
    }

    /**
     * File name extract.
     *
     * @param path file absolute path
     * @return file name without directories
     */
    private String getFileName(String path) {
        // A path with no "/" gives lastIndexOf -1, so substring(0) returns the whole string.
        return path.substring(path.lastIndexOf("/") + 1);
    }
}
