/*
 * A string item that edits through a text dialog rather than the string dialog. Unlike its parent,
 * it sends the length limit in both branches, and in the single-value branch it sends the joined
 * text of all values. The values, limit and HTML flag are the fields kept by StringPropertyItem.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment;

public class TextPropertyItem extends StringPropertyItem {

    public TextPropertyItem(int id, String name, String value) {
        super(id, name, value);
    }

    /**
     * Использует диалог для редактирования текстовых данных.
     */
    @Override
    public void action(Fragment fragment) {
        if (!isEditable())
            return;

        Bundle args = new Bundle();

        args.putString("title", name());
        // Placed before the branch, so the limit reaches both the multi-input dialog and the text
        // dialog.
        if (_hasLimit)
            args.putInt("max_length", _limit);

        // Several values are edited in the multi-input dialog, one row per value.
        if (getMax() > 1) {
            args.putInt("extra_attr_type", 0);
            args.putInt("selected_max_count", getMax());
            ArrayList<MultiInputDialogFragment.Value> values = new ArrayList<>(_values.size());
            for (String value : _values) {
                values.add(new MultiInputDialogFragment.Value(value));
            }
            args.putSerializable("extra_values", values);
            MultiInputDialogFragment.show(fragment, id(), args);
        } else {
            args.putBoolean("IS_HTML", _isHtml);
            // With one value, getValue() returns it unchanged.
            args.putString("string_value", getValue());
            DialogsFragment.textEditDialog(fragment, id(), args);
        }
    }

    @Override
    public boolean hasUniqueView() {
        return false;
    }
}
