/*
 * Holds an optional decimal value, shown as its text or as empty when null, and edits it through
 * the double edit dialog.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class DoublePropertyItem extends PropertyItem {

    private Double _value;

    public DoublePropertyItem(int id, String name, Double value) {
        super(id, name);

        if (value != null && id() == 11) {
            // Only item 11 is rounded; other values keep full precision.
            value = MathUtils.roundDouble(value);
        }

        _value = value;
    }

    @Override
    public String getValue() {
        // String.valueOf on a Double always shows a decimal part, e.g. 3 shows as "3.0".
        return _value == null ? "" : String.valueOf(_value);
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", name());
        // "double_value" is left out when there is no value, so the dialog starts empty;
        // parseResult reads the same key for type 8.
        if (_value != null) {
            params.putDouble("double_value", _value);
        }
        DialogsFragment.doubleEditDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return Type.Double;
    }

}
