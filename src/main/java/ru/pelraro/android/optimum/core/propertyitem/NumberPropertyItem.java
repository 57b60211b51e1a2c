/*
 * Holds an optional integer, shown as decimal text or as empty when null, and edits it through the
 * number edit dialog.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class NumberPropertyItem extends PropertyItem {

    private Integer _value;

    public NumberPropertyItem(int id, String name, Integer value) {
        super(id, name);

        _value = value;
    }

    @Override
    public String getValue() {
        return _value == null ? "" : String.valueOf(_value);
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", name());
        // "number_value" is left out when there is no value, so the dialog starts empty;
        // parseResult reads the same key for type 2.
        if (_value != null) {
            params.putInt("number_value", _value);
        }
        DialogsFragment.numberEditDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return Type.Number;
    }

}
