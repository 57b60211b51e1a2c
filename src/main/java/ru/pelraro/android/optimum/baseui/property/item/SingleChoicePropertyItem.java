/*
 * Keeps a list of IValue options and the indexes of the chosen ones, shows the choice as text and
 * opens a choice dialog for editing. Indexes come from the constructor when non-negative and from
 * addValue, which finds an option by id. action opens a multi-choice dialog when getMax() is above
 * 1 and a single-choice dialog otherwise, passing the options and the current selection in a
 * Bundle tied to the item id.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.token.IValue;

public class SingleChoicePropertyItem extends PropertyItem {

    /**
     * Never null after construction, because a null list is replaced by an empty one.
     */
    private ArrayList<? extends IValue> _values;
    /**
     * Indexes into _values; addValue does not check for repeats, so the same index can appear
     * twice.
     */
    private final ArrayList<Integer> _position = new ArrayList<>();

    /**
     * Passed to the single-choice dialog as "has_not_set_value".
     */
    private boolean _hasDefault = false;
    /**
     * Caller-supplied Bundle that action writes into directly, so keys from one call stay in it
     * for the next.
     */
    private final Bundle args;

    public SingleChoicePropertyItem(int id, String name, ArrayList<? extends IValue> values, int position, Bundle args) {
        super(id, name);

        _values = values;
        if (_values == null)
            _values = new ArrayList<>();

        if (position >= 0)
            _position.add(position);
        this.args = args;
    }

    public SingleChoicePropertyItem(int id, String name, ArrayList<? extends IValue> values, int position) {
        this(id, name, values, position, null);
    }

    public void setHasDefaultValue(boolean has) {
        _hasDefault = has;
    }

    @Override
    public String getValue() {
        if (_values.isEmpty() || _position.isEmpty()) {
            // No options or no selection gives an empty string.
            return "";
        } else if (_position.size() == 1) {
            // One selection uses the option's toString(), while several selections use name().
            return _values.get(_position.get(0)).toString();
        } else {
            StringBuilder sb = new StringBuilder();
            for (Integer integer : _position) {
                sb.append(_values.get(integer).name());
                sb.append("; ");
            }

            // Drops the trailing "; ", so names "A" and "C" at indexes 0 and 2 give "A; C".
            if (sb.length() >= 2)
                sb.setLength(sb.length() - 2);

            return sb.toString();
        }
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable())
            return;

        Bundle args = this.args != null ? this.args : new Bundle();

        args.putString("title", name());
        args.putSerializable("string_list", _values);

        if (getMax() > 1) {
            // One flag per option, set to true for each stored index.
            boolean[] checked = new boolean[_values.size()];
            Iterator<Integer> iterator = _position.iterator();
            while (iterator.hasNext()) {
                checked[iterator.next()] = true;
            }
            args.putBooleanArray("selected_list", checked);
            args.putInt("selected_max_count", getMax());
            DialogsFragment.multiChoiceDialog(fragment, id(), args);
        } else {
            // -1 tells the dialog that nothing is selected.
            args.putInt("selected_position", _position.isEmpty() || _position.get(0) < 0 ? -1 : _position.get(0));
            args.putBoolean("has_not_set_value", _hasDefault);
            DialogsFragment.singleChoiceDialog(fragment, id(), args);
        }
    }

    @Override
    public void addValue(Object value) {
        // Null is ignored; any other value must be an IValue or the cast throws.
        if(value == null) return;
        IValue iValue = (IValue) value;
        for (int i = 0; i < _values.size(); i++) {
            int valueId = _values.get(i).id();
            // Only the first option with a matching id is recorded; with no match, nothing
            // changes.
            if (valueId == iValue.id()) {
                _position.add(i);
                break;
            }
        }
    }

    @Override
    public Object getFirstValue() {
        // Returns null from the base class when there is no selection.
        return !_values.isEmpty() && !_position.isEmpty() ? _values.get(_position.get(0)) : super.getFirstValue();
    }

    @Override
    public boolean hasUniqueView() {
        return false;
    }
}
