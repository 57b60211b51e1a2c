/*
 * Shows a file name and, on action, opens the file at the stored path through FileOpener using the
 * fragment's activity. It does not check isEditable.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.common.FileOpener;

/**
 * File PropertyItem
 */
public class FilePropertyItem extends PropertyItem {

    private String _path;
    private String _filename;

    public FilePropertyItem(int id, String name, String path, String filename) {
        super(id, name);

        _path = path;
        _filename = filename;
    }

    @Override
    public String getValue() {
        // Shows the name passed in, not one derived from _path.
        return _filename;
    }

    @Override
    public void action(Fragment fragment) {
        FileOpener.openFile(fragment.getActivity(), _path);
    }

    @Override
    public Type getType() {
        return Type.File;
    }

}
