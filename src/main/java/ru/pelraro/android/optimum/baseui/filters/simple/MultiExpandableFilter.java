/*
 * Implements a two-level multiple-choice filter. Top-level values may be groups, and their
 * children come from the supplied implementation. The selection is a map from each parent id to
 * its list of chosen child ids, or to null for a chosen non-group value. setValues builds the full
 * map of selectable ids, which selectAll copies and isAllSelected compares against; the default
 * state is everything selected. The selection round-trips through a Bundle, either nested per
 * parent or as a flat id list, and through JSON using the same per-parent keys.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IMultiExpandableFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterMultiExpandableFragment;
import ru.pelraro.android.optimum.baseui.log.Logger;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.ToString;

public class MultiExpandableFilter extends Filter implements
		IMultiExpandableFilter
{

	private final Context _context;
	private final IMultiExpandableFilter _impl;
	/**
	 * When true, isGroup and valuesOf remember each answer by value id, so the implementation is
	 * asked at most once per id.
	 */
	private final boolean _isUsingCache;

	/**
	 * Chooses the format used by append and restore: a nested per-parent Bundle when true, a flat
	 * list of leaf ids when false.
	 */
	private boolean _isSavingDataAsBundle = false;

	/**
	 * Flattens a Bundle written in nested mode into leaf ids: a parent's stored child list is used
	 * when present, otherwise the parent id itself. For example, parents [3, 5] with a child list
	 * [7, 8] stored for 3 and none for 5 give [7, 8, 5]. A parent stored with an empty list
	 * contributes nothing.
	 */
	public static ArrayList<Integer> getAllValuesIds(Bundle bundle)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();

		if (bundle == null)
			return result;

		ArrayList<Integer> parentIds = bundle
				.getIntegerArrayList(KEY_SELECTED_PARENT_IDS);

		if (parentIds == null)
		{
			return result;
		}

		for (int i = 0; i < parentIds.size(); i++)
		{
			ArrayList<Integer> childIds = bundle
					.getIntegerArrayList(KEY_SELECTED_CHILD_IDS + "_"
							+ parentIds.get(i));
			if (childIds != null)
			{
				result.addAll(childIds);
			}
			else
			{
				result.add(parentIds.get(i));
			}

		}

		return result;
	}

	/**
	 * The fields must be assigned before setValues runs, because setValues calls modifyList (needs
	 * _context) and isGroup (needs _impl and the cache flag). setDefault must follow setValues,
	 * because it reads the id maps that setValues creates.
	 */
	public MultiExpandableFilter(Context context, String name,
			List<? extends IValue> values, IMultiExpandableFilter impl,
			boolean isUsingCache)
	{
		super(name);

		_context = context;
		_impl = impl;
		_isUsingCache = isUsingCache;

		setValues(values);
		setDefault();
	}

	private List<? extends IValue> _values;
	private SparseArray<IValue> _valuesById;

	/**
	 * Rebuilds the lookup tables and clears the selection, so callers must reselect after
	 * replacing values.
	 */
	public void setValues(List<? extends IValue> list)
	{
		// A list with more than one entry gets the synthetic "all" entry with id -1 in front; a
		// single value gets none.
		if (list.size() > 1)
			_values = modifyList(list);
		else
			_values = list;

		if (_values != null)
		{
			// Indexes only top-level values, including the -1 entry, so getValueById cannot find
			// child ids.
			_valuesById = new SparseArray<IValue>(_values.size());
			for (IValue value : _values)
			{
				_valuesById.put(value.id(), value);
			}
		}

		_allIds = new SparseArray<ArrayList<Integer>>();

		for (IValue parent : _values)
		{
			// The -1 entry is skipped, so it never becomes a selectable parent. A group whose
			// children are null or empty is left out of _allIds entirely, so selectAll and
			// isAllSelected ignore it.
			if (parent.id() != -1)
			{
				if (isGroup(parent))
				{
					List<? extends IValue> children = valuesOf(parent);
					if (children != null && !children.isEmpty())
					{
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (IValue child : children)
						{
							if (child.id() != -1)
							{
								ids.add(child.id());
							}

						}

						_allIds.put(parent.id(), ids);
					}

				}
				else
				{
					// A null value marks a plain, non-group parent, matching how _selectedIds
					// records a chosen non-group value.
					_allIds.put(parent.id(), null);
				}
			}
		}
		_selectedIds = new SparseArray<ArrayList<Integer>>();
	}

	public List<? extends IValue> getValues()
	{
		return _values;
	}

	public IValue getValueById(int id)
	{
		return _valuesById.get(id);
	}

	/**
	 * _allIds is the complete selectable map built by setValues. _selectedIds is the current
	 * selection in the same shape.
	 */
	private SparseArray<ArrayList<Integer>> _allIds;
	private SparseArray<ArrayList<Integer>> _selectedIds;

	/**
	 * A childId of -1 toggles the whole group. Any other id is toggled in the parent's list, and
	 * the parent key is dropped once its list empties.
	 */
	public void setSelected(int parentId, int childId)
	{
		if (childId == -1)
		{
			if (isAllSelected(parentId))
			{
				selectNone(parentId);
			}
			else
			{
				selectAll(parentId);
			}
		}
		else
		{
			ArrayList<Integer> selectedChildren = _selectedIds.get(parentId);
			if (selectedChildren == null)
			{
				selectedChildren = new ArrayList<Integer>();
				_selectedIds.put(parentId, selectedChildren);
			}
			if (!selectedChildren.contains(childId))
			{
				selectedChildren.add(childId);
			}
			else
			{
				selectedChildren.remove(selectedChildren.indexOf(childId));
				if (selectedChildren.isEmpty())
				{
					_selectedIds.remove(parentId);
				}
			}
		}
	}

	/**
	 * Toggles a top-level key; -1 toggles the whole filter between all and none.
	 */
	public void setSelected(int id)
	{
		if (id == -1)
		{
			if (isAllSelected())
			{
				selectNone();
			}
			else
			{
				selectAll();
			}
		}
		else
		{
			if (_selectedIds.indexOfKey(id) < 0)
			{
				_selectedIds.put(id, null);
			}
			else
			{
				_selectedIds.remove(id);
			}
		}
	}

	/**
	 * Stores the given map itself rather than a copy, so later changes to it change this filter's
	 * selection.
	 */
	public void setSelected(SparseArray<ArrayList<Integer>> ids)
	{
		_selectedIds = ids;
	}

	public boolean isSelected(int parentId, int childId)
	{
		if (childId == -1)
		{
			return isAllSelected(parentId);
		}

		ArrayList<Integer> selectedChildren = _selectedIds.get(parentId);

		if (selectedChildren != null)
		{
			return selectedChildren.contains(childId);
		}

		return false;
	}

	public boolean isSelected(int id)
	{
		if (id == -1)
		{
			return isAllSelected();
		}

		// Key presence alone counts, so a group key holding a null or empty list still reports as
		// selected.
		return _selectedIds.indexOfKey(id) >= 0;
	}

	public SparseArray<ArrayList<Integer>> getSelected()
	{
		return _selectedIds;
	}

	public void selectAll()
	{
		// Copies each child list so later toggles cannot modify the lists inside _allIds.
		setSelected(makeCopy(_allIds));
	}

	public void selectAll(int id)
	{
		ArrayList<Integer> children = _allIds.get(id);
		if (children != null)
		{
			_selectedIds.put(id, new ArrayList<Integer>(children));
		}
		else
		{
			_selectedIds.put(id, null);
		}
	}

	public void selectNone()
	{
		setSelected(new SparseArray<ArrayList<Integer>>());
	}

	public void selectNone(int id)
	{
		ArrayList<Integer> children = _allIds.get(id);

		if (children != null)
		{
			_selectedIds.put(id, new ArrayList<Integer>());
		}
		else
		{
			_selectedIds.put(id, null);
		}
	}

	public boolean isAllSelected()
	{
		// The sizes must match before the per-parent check. This fails when _selectedIds holds a
		// key that _allIds lacks or misses one it has.
		if (_allIds.size() == _selectedIds.size())
		{
			for (int i = 0; i < _allIds.size(); i++)
			{
				if (!isAllSelected(_allIds.keyAt(i)))
					return false;
			}

			return true;
		}
		return false;
	}

	public boolean isAllSelected(int parentId)
	{
		boolean isAllSelected;

		if (isGroup(getValueById(parentId)))
		{
			ArrayList<Integer> allChildren = _allIds.get(parentId);
			ArrayList<Integer> selectedChildren = _selectedIds.get(parentId);

			// A group counts as fully selected only when both lists are null, or both exist with
			// equal sizes.
			isAllSelected = !((allChildren != null && selectedChildren == null) || (allChildren == null && selectedChildren != null));

			if (isAllSelected)
			{
				isAllSelected = allChildren == null
						|| (allChildren.size() == selectedChildren.size());
			}
		}
		else
		{
			isAllSelected = isSelected(parentId);
		}

		return isAllSelected;
	}

	public SparseArray<ArrayList<Integer>> makeCopy(
			SparseArray<ArrayList<Integer>> source)
	{
		SparseArray<ArrayList<Integer>> clone = new SparseArray<ArrayList<Integer>>();
		for (int i = 0; i < source.size(); i++)
		{
			ArrayList<Integer> value = source.valueAt(i);
			if (value != null)
			{
				clone.put(source.keyAt(i), new ArrayList<Integer>(value));
			}
			else
			{
				clone.put(source.keyAt(i), null);
			}
		}
		return clone;
	}

	// functions and cache

	private SparseArray<List<? extends IValue>> _cacheValuesOf;

	@Override
	public List<? extends IValue> valuesOf(IValue value)
	{
		// Neither null nor the synthetic -1 entry has children.
		if (value == null || value.id() == -1)
			return null;

		List<? extends IValue> array;
		if (_isUsingCache)
		{
			if (_cacheValuesOf == null)
				_cacheValuesOf = new SparseArray<List<? extends IValue>>();

			if (_cacheValuesOf.indexOfKey(value.id()) < 0)
			{
				array = _impl.valuesOf(value);
				// The raw implementation result is cached. The "all" entry is added afresh on
				// every call, so each call returns a new list when there are two or more children.
				_cacheValuesOf.put(value.id(), array);
			}
			else
			{
				array = _cacheValuesOf.get(value.id());
			}
		}
		else
		{
			array = _impl.valuesOf(value);
		}

		if (array != null && array.size() > 1)
		{
			array = modifyList(array);
		}

		return array;
	}

	private SparseBooleanArray _cacheIsGroup;

	@Override
	public boolean isGroup(IValue value)
	{
		boolean result;
		if (_isUsingCache)
		{
			if (_cacheIsGroup == null)
				_cacheIsGroup = new SparseBooleanArray();

			if (_cacheIsGroup.indexOfKey(value.id()) < 0)
			{
				result = _impl.isGroup(value);
				_cacheIsGroup.put(value.id(), result);
			}
			else
				result = _cacheIsGroup.get(value.id());
		}
		else
			result = _impl.isGroup(value);

		return result;
	}

	@Override
	public boolean isDefault()
	{
		// The default state is everything selected.
		return isAllSelected();
	}

	@Override
	public boolean setDefault()
	{
		// Returns true only when the selection actually changed.
		if (isDefault())
			return false;

		selectAll();

		return true;
	}

	public boolean isSavingDataAsBundle()
	{
		return _isSavingDataAsBundle;
	}

	public void setSavingDataAsBundle(boolean isSavingDataAsBundle)
	{
		_isSavingDataAsBundle = isSavingDataAsBundle;
	}

	@Override
	public void append(String key, Bundle data)
	{

		if (isSavingDataAsBundle())
		{
			Bundle filterBundle = new Bundle();

			ArrayList<Integer> parentIds = new ArrayList<Integer>();
			// Each parent key is saved in the list, and its child list is stored under the child
			// prefix plus "_" plus the parent id. For parent 4 that key ends in "_4".
			for (int i = 0; i < _selectedIds.size(); i++)
			{
				parentIds.add(_selectedIds.keyAt(i));
			}

			filterBundle.putIntegerArrayList(KEY_SELECTED_PARENT_IDS, parentIds);
			for (int i = 0; i < _selectedIds.size(); i++)
			{
				filterBundle
						.putIntegerArrayList(KEY_SELECTED_CHILD_IDS + "_"
								+ _selectedIds.keyAt(i), _selectedIds.valueAt(i));
			}

			data.putBundle(key, filterBundle);

		}
		else
		{
			// In flat mode only leaf ids are saved, so group structure is rebuilt on restore from
			// the current values.
			ArrayList<Integer> selectedValuesIds = new ArrayList<Integer>();
			for (IValue value : getSelectedValues())
				selectedValuesIds.add(value.id());

			data.putIntegerArrayList(key, selectedValuesIds);
		}
	}

	public static final String KEY_SELECTED_PARENT_IDS = "key_selected_parent_ids";
	public static final String KEY_SELECTED_CHILD_IDS = "key_selected_child_ids";

	@Override
	public void restore(Object value)
	{

		if (isSavingDataAsBundle())
		{
			Bundle bundle = (Bundle) value;

			_selectedIds.clear();

			ArrayList<Integer> parentIds = bundle
					.getIntegerArrayList(KEY_SELECTED_PARENT_IDS);
			if (parentIds != null)
				for (int i = 0; i < parentIds.size(); i++)
				{
					ArrayList<Integer> childIds = bundle
							.getIntegerArrayList(KEY_SELECTED_CHILD_IDS + "_"
									+ parentIds.get(i));
					// A missing child list is stored as null, which for a group matches no child.
					_selectedIds.put(parentIds.get(i), childIds);
				}

		}
		else
		{
			_selectedIds.clear();

			if (!(value instanceof ArrayList))
				return;

			ArrayList<Integer> data = (ArrayList<Integer>) value;

			for (IValue parentValue : getValues())
			{
				// Groups are matched child by child against the flat list. A group with no matches
				// is still added with a null list: this counts toward the key count but selects no
				// child.
				if (isGroup(parentValue))
				{
					ArrayList<Integer> childIds = null;

					List<? extends IValue> childValues = valuesOf(parentValue);
					if (childValues != null)
					{
						childIds = new ArrayList<Integer>();
						for (IValue childValue : childValues)
						{
							if (data.contains(childValue.id()))
							{
								childIds.add(childValue.id());
							}
						}

						_selectedIds.put(parentValue.id(),
								childIds.isEmpty() ? null : childIds);
					}
				}
				else
				{
					if (data.contains(parentValue.id()))
					{
						_selectedIds.put(parentValue.id(), null);
					}
				}
			}

		}
	}

	@Override
	public Type type()
	{

		return Type.MultiExpandableFilter;
	}

	@Override
	public DialogFragment createFilterFragment()
	{
		return FilterMultiExpandableFragment.newInstance(this);
	}

	@Override
	public String getValueString()
	{
		ArrayList<IValue> selectedValues = getSelectedValues();

		StringBuilder sb = new StringBuilder();
		// Shows at most two names. From three selections on, the localized "and more" text gets
		// the remaining count; for example, five selections give two names plus a count of 3.
		for (int i = 0; i < Math.min(selectedValues.size(), 2); ++i)
		{
			if (i > 0)
			{
				sb.append(", ");
			}
			sb.append(selectedValues.get(i).name());
		}
		if (selectedValues.size() >= 3)
		{
			sb.append(" ");
			sb.append(_context.getString(R.string.baseui_and_more,
					selectedValues.size() - 2));
		}

		return (!selectedValues.isEmpty()) ? sb.toString() : _context.getString(R.string.baseui_not_set);
	}

	@Override
	public boolean isEmpty()
	{
		// Always reports false, so this filter is never treated as empty.
		return false;
	}

	@Override
	public JSONObject saveToJson()
	{
		JSONObject filter = super.saveToJson();
		try
		{
			ArrayList<Integer> parentIds = new ArrayList<Integer>();
			for (int i = 0; i < _selectedIds.size(); i++)
			{
				parentIds.add(_selectedIds.keyAt(i));
			}

			// Uses the same key layout as the nested Bundle format, with lists turned into strings
			// by ToString.
			filter.put(KEY_SELECTED_PARENT_IDS, ToString.list(parentIds));
			for (int i = 0; i < _selectedIds.size(); i++)
			{
				filter.put(KEY_SELECTED_CHILD_IDS + "_" + _selectedIds.keyAt(i),
						ToString.list(_selectedIds.valueAt(i)));
			}
		}
		catch (JSONException e)
		{
			Logger.warn("Filter", "Couldn't save expandable filter value");
		}

		return filter;
	}

	@Override
	public void loadFromJson(JSONObject data)
	{
		super.loadFromJson(data);

		try
		{
			// Clears the selection before reading; a missing key makes getString throw, and the
			// catch below then resets to the default.
			_selectedIds.clear();

			String parentIdsStr = data.getString(KEY_SELECTED_PARENT_IDS);
			ArrayList<Integer> parentIds = ToString.split(parentIdsStr);
			if (parentIds != null)
				for (int i = 0; i < parentIds.size(); i++)
				{
					String childIdsStr = data.getString(KEY_SELECTED_CHILD_IDS + "_"
							+ parentIds.get(i));
					ArrayList<Integer> childIds = ToString.split(childIdsStr);
					_selectedIds.put(parentIds.get(i), childIds);
				}
		}
		catch (Exception e)
		{
			Logger.warn("Filter", "Couldn't restore expandable filter");
			setDefault();
		}
	}

	//
	// private helpers
	//
	private List<IValue> modifyList(List<? extends IValue> list)
	{
		// Builds a new list rather than altering the input, and creates a fresh "all" entry on
		// each call.
		List<IValue> newValues = new ArrayList<IValue>();

		// leading "all" entry with id -1
		newValues.add(new EnumerableValue(-1,
				_context.getString(R.string.baseui_all)));

		for (int i = 0; i < list.size(); i++)
			newValues.add(list.get(i));

		return newValues;
	}

	/**
	 * Collects selected leaves in value order: chosen children of groups, plus chosen non-group
	 * parents. All -1 entries are skipped.
	 */
	private ArrayList<IValue> getSelectedValues()
	{
		ArrayList<IValue> selectedValues = new ArrayList<IValue>();

		for (IValue value : getValues())
			if (isGroup(value))
			{
				List<? extends IValue> children = valuesOf(value);
				if (children != null)
					for (IValue child : children)
						if (child.id() != -1
								&& isSelected(value.id(), child.id()))
							selectedValues.add(child);
			}
			else
			{
				if (value.id() != -1
						&& isSelected(value.id()))
					selectedValues.add(value);
			}

		return selectedValues;
	}
}
