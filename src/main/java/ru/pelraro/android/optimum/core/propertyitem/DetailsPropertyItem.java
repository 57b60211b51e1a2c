/*
 * Shows a fixed text with an icon; action launches the stored Intent for a result under the stored
 * request code. Unlike most items it does not check isEditable.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.content.Intent;
import androidx.fragment.app.Fragment;

public class DetailsPropertyItem extends PropertyItem {

    private String _value;
    private int _iconResId;
    private Intent _intent;
    private int _code;

    public DetailsPropertyItem(int id, String name, String value, int iconResId, Intent intent, int code) {
        super(id, name);

        _value = value == null ? "" : value;
        _iconResId = iconResId;
        _intent = intent;
        _code = code;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public void action(Fragment fragment) {
        // The result reaches the fragment's onActivityResult under _code, not under id().
        fragment.startActivityForResult(_intent, _code);
    }

    @Override
    public Type getType() {
        return Type.Details;
    }

    public int getIconResId() {
        return _iconResId;
    }
}
