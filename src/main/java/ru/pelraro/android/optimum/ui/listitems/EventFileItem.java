/*
 * Property row for a file: the caption is passed as the property name and the file as its value,
 * and the row also keeps a numeric id and a filename for callers.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.common.PropertiesItem;

/** 
 * Строка со списком файлов задания
 *
 */
public class EventFileItem extends PropertiesItem {
    private int _id;
    private String _filename;
    
    public EventFileItem(int id, String filename, String file, String caption,
            boolean editable) {
        super(caption, file, editable, false);

        _id = id;
        _filename = filename;
    }
    
    public int id() {
        return _id;
    }
    
    public String filename() {
        return _filename;
    }
}
