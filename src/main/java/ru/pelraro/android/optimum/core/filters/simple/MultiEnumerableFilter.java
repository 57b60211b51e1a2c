/*
 * Keeps a multi-selection over a list of id/name values. setContent rebuilds _values with a
 * synthetic "all" entry (id -1) at index 0 followed by the given values, indexes the given values
 * by id in _byId, and selects every one. The selection lives in _checked as a list of ids;
 * getItemsState and setItemsState map it to a boolean array aligned with _values, and the Bundle
 * and JSON methods persist it. getValue and getValueString turn the selection into a short summary
 * text.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IEnumerableFilter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterMultiEnumerableFragment;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class MultiEnumerableFilter extends Filter implements IEnumerableFilter {
    /**
     * Maps id to value for the given values only; the "all" entry is not put here, so its size is
     * the count of real choices used to decide "everything selected".
     */
    private SparseArray<IValue> _byId;
    private ArrayList<IValue> _values;
    private Context _context;
    /**
     * Selected ids in insertion order; toggling an id on appends it at the end.
     */
    private ArrayList<Integer> _checked;

    public MultiEnumerableFilter(Context context, String name, List<? extends IValue> values) {
        super(name);

        _context = context;
        _values = new ArrayList<IValue>();
        _byId = new SparseArray<IValue>();
        _checked = new ArrayList<>();
        setContent(values);
    }

    /**
     * Example: with 4 choices, none checked gives the not_set text, 4 checked gives the all text,
     * and 2 checked gives their names; the wrapper always carries id -1.
     */
    public final IValue getValue() {
        String result;
        if (_checked.size() == 0) {
            result = _context.getString(R.string.not_set);
        } else if (_checked.size() == _byId.size()) {
            result = _context.getString(R.string.all);
        } else {
            result = makeValueString();
        }
        return new EnumerableValue(-1, result);
    }

    private String makeValueString() {
        StringBuilder sb = new StringBuilder();
        // Only the first two checked ids are named; e.g. 5 checked gives "A, B" followed by the
        // and_more text formatted with 3. Ids absent from _byId contribute no name.
        for (int i = 0; i < Math.min(_checked.size(), 2); i++) {
            int id = _checked.get(i);
            sb.append(sb.length() > 0 ? ", " : "");
            IValue value = _byId.get(id);
            if (value != null) {
                sb.append(value.name());
            }
        }
        if (_checked.size() >= 3) {
            sb.append(" ").append(_context.getString(R.string.and_more, _checked.size() - 2));
        }
        return sb.toString();
    }

    @Override
    public final List<IValue> getValues() {
        if (_values == null)
            return new ArrayList<IValue>();
        else
            return _values;
    }

    public void setSelectedIds(ArrayList<Integer> list) {
        _checked.clear();
        if (list != null) {
            // Walks _values rather than the input, so ids unknown to the current content are
            // dropped and the result follows content order, with each id at most once.
            for (IValue value: _values) {
                boolean contains = list.contains(value.id());
                if (contains) {
                    _checked.add(value.id());
                }
            }
        }
    }

    public ArrayList<Integer> getSelectedIds() {
        return _checked;
    }

    public void setValue(IValue value) {
        int id = value.id();
        if (_checked.contains(id)) {
            // Boxed so that List.remove(Object) removes the id itself; remove(int) would treat it
            // as a position.
            _checked.remove(Integer.valueOf(id));
        } else _checked.add(id);
    }

    @Override
    public final boolean setDefault() {
        checkAllItems();
        return true;
    }

    @Override
    public void append(final String key, final Bundle args) {
        // Copies the ids so the Bundle does not hold the same list object as _checked.
        final ArrayList<Integer> ids = new ArrayList<Integer>(getSelectedIds().size());
        for (final Integer id : getSelectedIds()) {
            ids.add(id);
        }
        args.putIntegerArrayList(key, ids);
    }

    @Override
    public void restore(Object passed) {
        if (passed instanceof ArrayList) {
            @SuppressWarnings("unchecked")
            final
            ArrayList<Integer> ids = (ArrayList<Integer>) passed;
            // Adopts the passed list object as the selection without matching it against the
            // current values.
            _checked = ids;
        }
    }

    @Override
    public boolean isDefault() {
        // True only when nothing is selected, while setDefault selects everything.
        return _checked.isEmpty();
    }

    @Override
    public final boolean isEmpty() {
        return _values.isEmpty();
    }

    public void setContent(List<? extends IValue> values) {
        _values.clear();
        _byId.clear();

        // Built fresh on each call so its name is read from the current Context.
        EnumerableValue _allItem = new EnumerableValue(-1, _context.getString(R.string.all));
        _values.add(_allItem);

        if (values != null) {
            if (values instanceof EnumerablesList) {
                EnumerablesList list = (EnumerablesList)values;
                for (int i = 0; i < list.size(); ++i) {
                    IValue value = list.get(i);
                    _values.add(value);
                    _byId.put(value.id(), value);
                }
            } else {
                for (IValue value: values) {
                    _values.add(value);
                    _byId.put(value.id(), value);
                }
            }
        }
        // Every call replaces the selection with all of the new values.
        setDefault();
    }

    private void checkAllItems() {
        _checked.clear();
        for (IValue value: _values) {
            // Skips the synthetic "all" entry so only real ids end up selected.
            if (value.id() != -1) {
                _checked.add(value.id());
            }
        }
    }

    public void changeAllItemsSelected() {
        // Acts as a toggle: with every choice selected it clears, otherwise it selects all.
        if (_checked.size() >= _byId.size()) {
            clearSelection();
        } else {
            checkAllItems();
        }
    }

    public boolean isAllSelected() {
        return _checked.size() > 0 && _checked.size() == _byId.size();
    }

    public ArrayList<Integer> getAllChecked() {
        return _checked;
    }

    public boolean[] getItemsState() {
        boolean[] result = new boolean[_values.size()];
        // Index 0 stands for the "all" entry and is true only when at least one choice exists and
        // all are checked; e.g. 3 choices with 2 checked gives false there.
        result[0] = _checked.size() > 0 && _checked.size() == _byId.size();
        for (int i = 1; i < _values.size(); ++i) {
            result[i] = _checked.contains(_values.get(i).id());
        }
        return result;
    }

    public void setItemsState(boolean[] states) {
        _checked.clear();

        // Starts at 1 to ignore the "all" flag; states must be aligned with _values and no longer
        // than it.
        for (int i = 1; i < states.length; ++i) {
            if (states[i])
                _checked.add(_values.get(i).id());
        }
    }

    @Override
    public FilterMultiEnumerableFragment createFilterFragment() {
        return FilterMultiEnumerableFragment.newInstance(this);
    }

    @Override
    public Type type() {
        return Type.MultiEnumerableFilter;
    }

    @Override
    public String getValueString() {
        // Unlike getValue, gives an empty string for no selection and lists names even when all
        // are selected.
        return makeValueString();
    }

    private static final String KEY_SELECTED_IDS = "selected_ids";

    @Override
    public JSONObject saveToJson() {
        JSONObject jObject = super.saveToJson();
        try {
            jObject.put(KEY_SELECTED_IDS, ToString.list(getSelectedIds()));
        } catch (JSONException e) {
            Logger.warn("Filter", "Couldn't save multi enumerable filter value");
        }
        return jObject;
    }

    @Override
    public void loadFromJson(JSONObject jObject) {
        super.loadFromJson(jObject);

        try {
            String str = jObject.getString(KEY_SELECTED_IDS);
            // Reads the ids as a comma-separated string; e.g. "3, 7," yields 3 and 7, with blank
            // pieces skipped.
            String[] ids = str.split(",");
            ArrayList<Integer> selected = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].trim().isEmpty())
                    continue;
                Integer id = Integer.parseInt(ids[i].trim());
                selected.add(id);
            }
            setSelectedIds(selected);
        }
        catch (Exception e) {
            Logger.warn("Filter", "Couldn't restore multi enumerable filter");
            setDefault();
        }
    }

    public void clearSelection() {
        _checked.clear();
    }
}
