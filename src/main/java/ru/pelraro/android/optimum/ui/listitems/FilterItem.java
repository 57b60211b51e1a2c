package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.common.PropertiesItem;

/**
 * Строка части фильтра
 *
 */
public class FilterItem extends PropertiesItem {
    /**
     * -1 means no icon; any other value turns the icon flag of the base item on.
     */
    private final int _iconId;

    /**
     * Constructor of filter item.
     */
    public FilterItem(String property, String value, boolean editable) {
        this(property, value, editable, -1);
    }

    /**
     * Constructor of filter item with icon.
     */
    public FilterItem(String property, String value, boolean editable, int iconId) {
        super(property, value, editable, iconId != -1);
        _iconId = iconId;
    }

    @Override
    public int iconId() {
        return _iconId;
    }
}
