/*
 * Lets the user check any number of values from a list and tracks the checked ids in _checked.
 * _values holds the items for display with a synthetic "all" entry of id -1 at index 0, while
 * _byId maps only the real items. Comparing the checked count with _byId's size therefore tells
 * whether everything is checked. Each setContent call rebuilds both and then applies setDefault,
 * which either checks all real items or falls back to the values given through setDefaults.
 * Selections travel through a Bundle as an integer list and are read back from JSON by splitting
 * on commas.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IEnumerableFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterMultiEnumerableFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.ToString;

public class MultiEnumerableFilter extends Filter 
			implements IEnumerableFilter {
	
    /**
     * Builds a display-only value with id -1: the not-set text when nothing is checked, the all
     * text when the checked count reaches the number of real items, otherwise a short list from
     * makeValueString.
     */
    public IValue getValue() {
    	String value;
    	if(_checked.size() == 0)
    		value = _context.getString(R.string.baseui_not_set);
    	else if(_checked.size() >= _byId.size())
    		value = _context.getString(R.string.baseui_all);
    	else
    		value = makeValueString();
    	return new EnumerableValue(-1, value);
    }
	
	private String makeValueString() {
		final StringBuilder result = new StringBuilder();
		// Names at most the first two checked ids, skipping ids with no item; with three or more
		// checked the rest are given as a count, so five checked ids yield two names followed by
		// the and-more text for 3.
		for(int i = 0; i < Math.min(_checked.size(), 2); ++i) {
			int id = _checked.get(i);
			if(result.length() > 0)
				result.append(", ");
			IValue v = _byId.get(id);
			if(v != null)
				result.append(v.name());
		}
		if(_checked.size() >= 3) {
			result.append(" ");
			result.append(_context.getString(R.string.baseui_and_more, _checked.size() - 2));
		}
		return result.toString();
	}
	
	@Override
    public List<IValue> getValues() {
    	// Returns the live list, sentinel included, and an empty new list only if _values were
    	// null.
    	return (_values == null) ? new ArrayList<IValue>() : _values;
    }

    public void setSelectedIds(ArrayList<Integer> ids) {
    	_checked.clear();
    	if (ids != null) {
	    	// Keeps only ids found among current items, in item order, so unknown ids from a saved
	    	// state are dropped.
	    	for (IValue v : _values) {
	    		if (ids.contains(v.id())) {
	    			_checked.add(v.id());
	    		}
	    	}
    	}
    }
	
	public ArrayList<Integer> getSelectedIds() {
		// Returns the live list, not a copy, so changes made by the caller change the selection.
		return _checked;
	}
	
	public void setValue(IValue value) {
		int id = value.id();
		// Toggles the id. The cast to Integer selects remove(Object); passing the int would remove
		// by index instead.
		if(_checked.contains(id))
			_checked.remove((Integer) id);
		else
			_checked.add(id);
	}

	@Override
	public final boolean setDefault() {
		// Always returns true, without checking whether the selection already matched.
		if (_selectAllByDefault) {
			checkAllItems();
		} else {
			clearSelection();
		}
		return true;
	}

	@Override
	public void append(String key, Bundle extras) {
		// Copies the ids so the Bundle does not hold the filter's own list.
		ArrayList<Integer> values = new ArrayList<Integer>(getSelectedIds().size());
		for(Integer id : getSelectedIds())
			values.add(id);
		extras.putIntegerArrayList(key, values);
	}

	@Override
	public void restore(Object value) {
		// Adopts the given list itself as the new selection; other types leave the selection
		// unchanged.
		if (value instanceof ArrayList<?>)
			_checked = (ArrayList<Integer>) value;
	}

	@Override
	public boolean isDefault() {
		// Compares against the number of real items, so this holds when every real item is
		// checked.
		return _checked.size() == _byId.size();
	}
	
	public MultiEnumerableFilter(Context context, String name, List<? extends IValue> values) {
		this(context, name, values, true);
	}
	
	public MultiEnumerableFilter(Context context,String name, List<? extends IValue> values, boolean bSelectAllByDefault) {
		super(name);
		// Collections are created before setContent because it fills them and then calls
		// setDefault, which reads _checked and _default.
		_context = context;
		_values = new ArrayList<IValue>();
		_byId = new SparseArray<IValue>();
		_checked = new ArrayList<Integer>();
		_selectAllByDefault = bSelectAllByDefault;
		setContent(values);
	}
	
	@Override
	public boolean isEmpty() {
		return _values.isEmpty();
	}

	private ArrayList<IValue> _values;
	private SparseArray<IValue> _byId;
	private Context _context;
	/** Values selected by clearSelection */
	private final ArrayList<IValue> _default = new ArrayList<IValue>();
	private ArrayList<Integer> _checked;
	private boolean _selectAllByDefault;
	
	public void setContent(List<? extends IValue> values) {
		_values.clear();
		_byId.clear();
		
    	// The id -1 marks the sentinel; checkAllItems and the state arrays rely on it to skip
    	// index 0 or treat it separately.
    	IValue all = new EnumerableValue(-1, getAllString()); 
		_values.add(all);
		
		if(values != null) {
			if (values instanceof EnumerablesList) {
				final EnumerablesList valuesList = (EnumerablesList) values;
				for (int i = 0; i < valuesList.size(); ++i) {
					final IValue v = valuesList.get(i);
					
					_values.add(v);
					_byId.put(v.id(), v);
				}
			} else {
				for(IValue value : values) {
					_values.add(value);
					_byId.put(value.id(), value);
				}
			}
		}
		// Replacing the content discards the previous selection.
		setDefault();
	}
	
	protected String getAllString() {
		return _context.getString(R.string.baseui_all);
	}

	private void checkAllItems() {
		_checked.clear();
		for(IValue value : _values) {
			// Skips the sentinel so the checked count equals _byId's size when all are checked.
			if (value.id() != -1)
				_checked.add(value.id());
		}
	}

	public void changeAllItemsSelected() {
		// Acts as the "all" toggle: clears when everything is checked, otherwise checks
		// everything.
		if(_checked.size() >= _byId.size())
			_checked.clear();
		else
			checkAllItems();
	}
	
	
	public boolean isAllSelected() {
		// With no real items both sizes are 0, so the extra check keeps an empty selection from
		// counting as all.
		return _checked.size() > 0 && _checked.size() >= _byId.size();
	}
	
	public ArrayList<Integer> getAllChecked() {
		return _checked;
	}
	
	public boolean[] getItemsState(){
		// Positions match _values, so with the sentinel first, index 0 reports whether all items
		// are checked and index i reports _values.get(i).
		boolean[] arr = new boolean[_values.size()];
		int k = 0;
		if(_values.size() > 0 && _values.get(0).id() == -1){
			arr[0] = _checked.size() > 0 && _checked.size() >= _byId.size();
			k = 1;
		}
		
		for(int i = k; i < _values.size(); ++i)
			arr[i] = _checked.contains((Integer)_values.get(i).id());
		return arr;
	}
	
	public void setItemsState(boolean[] arr){
		_checked.clear();
		int k = 0;
		if(_values.size() > 0 && _values.get(0).id() == -1)
			k = 1;
		
		// arr is read by _values position, so it must be no longer than _values; the sentinel's
		// slot is skipped because its state is derived, not stored.
		for(int i = k; i < arr.length; ++i){
			if(arr[i])
				_checked.add((Integer)_values.get(i).id());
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
		return getValue().name();
	}
	
	private static final String KEY_SELECTED_IDS = "selected_ids";//$NON-NLS-1$

	@Override
	public JSONObject saveToJson() {
		JSONObject json = super.saveToJson();
		
		try {
			json.put(KEY_SELECTED_IDS, ToString.list(getSelectedIds()));
		} catch (JSONException e) {
			Logger.warn("Filter", "Couldn't save multi enumerable filter value"); //$NON-NLS-1$
		}
		
		return json;
	}
	
	@Override
	public void loadFromJson(JSONObject json) {
		super.loadFromJson(json);
		
		try {
			final String selectedIds = json.getString(KEY_SELECTED_IDS);
			// Blank pieces are skipped, so an empty string restores no ids, while a non-numeric
			// piece throws and resets to the default.
			final String[] ids = selectedIds.split(",");//$NON-NLS-1$
			
			final ArrayList<Integer> intIds = new ArrayList<Integer>();
			for (int i = 0; i < ids.length; ++i) {
				if (ids[i].trim().isEmpty())
					continue;
				intIds.add((Integer.parseInt(ids[i].trim())));
			}
			
			setSelectedIds(intIds);
			
		} catch (Exception e) {
			Logger.warn("Filter", "Couldn't restore multi enumerable filter"); //$NON-NLS-1$
			
			setDefault();
		}
	}

    public void clearSelection() {
        _checked.clear();

        //по умолчанию выбираем значения установленные в setDefaults
        for (IValue value : _default) {
            _checked.add(value.id());
        }
    }
    
    public void	setDefaults(List<IValue> values) {
    	// Replaces the previous defaults, and null leaves none; they take effect at the next
    	// clearSelection, not immediately.
    	_default.clear();
    	if(values != null)
    		_default.addAll(values);
    }

}
