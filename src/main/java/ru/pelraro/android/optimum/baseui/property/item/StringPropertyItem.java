/*
 * Holds one or more strings for a property, joins them for display and opens an edit dialog. Both
 * constructors leave at least one element, using an empty string when given nothing, so action can
 * always read the first value. action uses a multi-input dialog with one row per string when
 * getMax() is above 1, and otherwise a single string dialog with an optional length limit and an
 * HTML flag. setLimit returns the item so calls can be chained.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment;

public class StringPropertyItem extends PropertyItem {

    /**
     * Shared with subclasses such as TextPropertyItem.
     */
    protected final ArrayList<String> _values = new ArrayList<>();
    protected boolean _isHtml;
    protected boolean _hasLimit;
    /**
     * Only sent to the dialog while _hasLimit is true.
     */
    protected int _limit;

    public StringPropertyItem(int id, String name, String value) {
        super(id, name);

        // A null value is stored as "".
        _values.add(value != null ? value : "");
    }

    public StringPropertyItem(int id, String name, ArrayList<String> values) {
        super(id, name);
        if (values != null && !values.isEmpty())
            _values.addAll(values);
        else
            _values.add("");
    }

    @Override
    public void addValue(Object value) {
        // The value must be a String or the cast throws; it is appended after the constructor's
        // values.
        _values.add((String) value);
    }

    @Override
    public Object getFirstValue() {
        return !_values.isEmpty() ? _values.get(0) : super.getFirstValue();
    }

    @Override
    public String getValue() {
        // Two values "a" and "b" give "a; b"; one value is returned as it is.
        if (_values.size() == 1) {
            return _values.get(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String value : _values) {
                sb.append(value);
                sb.append("; ");
            }

            if (sb.length() >= 2)
                sb.setLength(sb.length() - 2);
            return sb.toString();
        }
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable())
            return;

        Bundle args = new Bundle();

        args.putString("title", name());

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
            // Only the first value is edited in this branch.
            args.putString("string_value", _values.get(0));
            if (_hasLimit)
                args.putInt("max_length", _limit);
            args.putBoolean("IS_HTML", _isHtml);
            DialogsFragment.stringEditDialog(fragment, id(), args);
        }
    }

    @Override
    public boolean hasUniqueView() {
        return false;
    }

    public void setHtml(boolean isHtml) {
        _isHtml = isHtml;
    }

    public StringPropertyItem setLimit(int limit) {
        // A limit of zero or less turns the limit off but leaves the old _limit in place.
        if (limit > 0) {
            _limit = limit;
            _hasLimit = true;
        } else {
            _hasLimit = false;
        }
        return this;
    }
}
