/*
 * Presents a checkable item list through an inner MultiChoiceAdapter while keeping the full
 * item-to-checked map, so a text filter can narrow the visible rows without losing check marks on
 * hidden ones. Every ListAdapter call goes straight to the inner adapter. Filtering copies the
 * full map on Android's filter worker thread, keeps the matching keys, and hands the copy to the
 * inner adapter, so later toggles change only that copy. Registering an observer also registers
 * this object on the inner adapter, and each change notification then writes the visible rows'
 * check states back into the full map.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.token.IValue;

public class FilterableMultiChoiceAdapter<T> extends DataSetObserver implements ListAdapter, Filterable {
	private final MultiChoiceAdapter<T> _adapter;
	/**
	 * Full map of items and their checked states. It starts as the very map the inner adapter
	 * shows, so toggles made before any filtering land in it directly; after filtering, the inner
	 * adapter holds a copy instead.
	 */
	private final ItemMap<T, Boolean> _originalItems;
	private final boolean _defaultValue;
	private Filter _filter;

	public FilterableMultiChoiceAdapter(
			Context context,
			ItemMap<T, Boolean> items,
			boolean selectAllEnabled,
			boolean hasOther,
			boolean defaultValue) {
		_adapter = new MultiChoiceAdapter<>(context, items, selectAllEnabled, hasOther);
		_originalItems = items;
		_defaultValue = defaultValue;

	}

	/**
	 * Counts over the full map, so hidden rows count too, but only toggles already copied back by
	 * onChanged are seen.
	 */
	public int getCheckedItemsCount() {
		int ret = 0;
		for (Pair<T, Boolean> item: _originalItems) {
			if (item.second)
				ret++;
		}
		return ret;
	}

	public void filter(CharSequence charSequence) {
		getFilter().filter(charSequence);
	}

	@Override
	public Filter getFilter() {
		if (_filter == null) {
			_filter = new MultiChoiceFilter();
		}

		return _filter;
	}

    @Override
    public boolean areAllItemsEnabled() {
        return _adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return _adapter.isEnabled(position);
    }

    /**
     * Besides the caller's observer, this object listens to the inner adapter so that every toggle
     * reaches onChanged and is saved.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _adapter.registerDataSetObserver(observer);
        _adapter.registerDataSetObserver(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _adapter.unregisterDataSetObserver(observer);
        _adapter.unregisterDataSetObserver(this);
    }

    @Override
    public int getCount() {
        return _adapter.getCount();

    }

    @Override
    public T getItem(int position) {
        return _adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return _adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return _adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return _adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return _adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return _adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return _adapter.isEmpty();
    }

	/**
	 * Values come out in the order their keys were first put, so index i matches the i-th inserted
	 * item, not a visible row.
	 */
	public boolean[] getChecked() {
		Collection<Boolean> values = _originalItems.values();
		boolean[] result = new boolean[values.size()];
		int index = 0;
		for (Boolean value : values) {
			result[index++] = value;
		}
		return result;
	}

	public void toggleItem(int position) {
		_adapter.toggleItem(position);
	}

	@Override
	public void onChanged() {
		for (int index = 0; index < getCount(); index++) {
			Pair<T, Boolean> pair = _adapter.getPair(index);
			if (pair != null) {
				T key = pair.first;
				Boolean value = pair.second;
				_originalItems.put(key, value);
			}
		}
	}

    @Override
	public void onInvalidated() {
		onChanged();
	}

	public boolean isChecked(int position) {
		return _adapter.isChecked(position);
	}

	public boolean isOtherItem(int position) {
		return _adapter.isOtherItem(position);
	}

	public void setImages(HashMap<IValue, String> images) {
		_adapter.setImages(images);
	}

	public void setSubtitles(HashMap<IValue, String> subtitles) {
		_adapter.setSubtitles(subtitles);
	}

	private class MultiChoiceFilter extends Filter {
		private final Object _lock = new Object();
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults results = new FilterResults();

			ItemMap<T, Boolean> values;
			
			if (charSequence == null || charSequence.length() == 0){
				synchronized (_lock) {
					values = new ItemMap<>(_originalItems);
				}
			}
			else{
				synchronized (_lock) {
					values = new ItemMap<>(_originalItems);
				}
				
				ItemMap<T,Boolean> filtered = new ItemMap<>();
				charSequence = charSequence.toString().toLowerCase();

                for (Pair<T, Boolean> item : values) {
                    T key = item.first;
                    String s = key instanceof CharSequence ? (String) key : key.toString();
                    if (s.toLowerCase().contains(charSequence)) {
                        filtered.put(key, item.second);
                    }
                }
				values = filtered;
			}
			results.values = values;
			results.count = values.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			ItemMap<T, Boolean> filtered = (ItemMap<T, Boolean>) filterResults.values;
			for (Pair<T, Boolean> item: _originalItems) {
				if (item.second == null) {
					_originalItems.put(item.first, _defaultValue);
				}
			}
			_adapter.setData(filterResults.values);
		}
	}
}
