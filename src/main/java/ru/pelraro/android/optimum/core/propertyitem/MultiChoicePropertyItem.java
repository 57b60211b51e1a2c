/*
 * Holds a list of options and a parallel array of selection flags, and shows the selected names
 * joined by commas. The flags come either directly from the caller or from matching each option's
 * id against a list of selected values. action sends the options and flags to the multi-choice
 * dialog.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class MultiChoicePropertyItem extends PropertyItem {

    private ArrayList<? extends IValue> _values;
    /**
     * _choosed[i] marks _values.get(i). With the first constructor the array must be at least as
     * long as the list, because getValue indexes it by list position.
     */
    private boolean[] _choosed;

    public MultiChoicePropertyItem(int id, String name,
            ArrayList<? extends IValue> values, boolean[] choosed) {
        super(id, name);
        _values = values;
        if (_values == null) {
            // A null list becomes empty, which gives an empty display and, in the second
            // constructor, a zero-length flag array.
            _values = new ArrayList<IValue>();
        }

        _choosed = choosed;
    }

    public MultiChoicePropertyItem(int id, String name,
            ArrayList<? extends IValue> allValues,
                                   List<? extends IValue> selectedValues) {
        super(id, name);

        _values = allValues;
        if (_values == null) {
            _values = new ArrayList<IValue>();
        }

        _choosed = new boolean[_values.size()];
        for (int i = 0; i < _values.size(); i++) {
            // A flag is set when an option's id occurs in selectedValues, so matching is by id,
            // not by object identity.
            _choosed[i] = CollectionUtil.isExists(selectedValues, _values.get(i).id());
        }

    }

    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        // Example: options [A, B, C] with flags [true, false, true] give "A, C"; with no flags set
        // the result is "".
        for (int i = 0; i < _values.size(); i++) {
            if (_choosed[i]) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(_values.get(i).name());
            }
        }

        return sb.toString();
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable())
            return;

        Bundle params = new Bundle();
        params.putString("title", name());
        params.putSerializable("string_list", _values);
        // The flags go to the dialog under "selected_list", aligned index by index with the
        // options under "string_list".
        params.putBooleanArray("selected_list", _choosed);
        DialogsFragment.multiChoiceDialog(fragment, id(), params);
    }

    @Override
    public Type getType() {
        return Type.MultiChoice;
    }
}
