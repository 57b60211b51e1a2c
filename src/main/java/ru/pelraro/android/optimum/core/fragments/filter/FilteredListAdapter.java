/*
 * Adapts a list of `IValue` items to a list view whose row layout follows the choice mode. Its
 * filter copies the source list when it is first requested. It keeps items whose `toString`
 * contains the typed text, ignoring case, then clears the adapter and refills it with the matches.
 * `getSourcePosition` maps a position in the filtered list back to an index in that copy.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;

public class FilteredListAdapter extends ArrayAdapter<IValue> {
    /**
     * The same list is handed to `ArrayAdapter`, so the adapter's `clear` and `add` change it. The
     * filter's own copy is what keeps every item across searches.
     */
    private List<IValue> _objects;

    private IValueFilter<IValue> _filter;

    public enum ListChoiceMode {
        NONE, SINGLE, MULTI
    }

    public FilteredListAdapter(Context context, List<IValue> objects, ListChoiceMode itemStyle) {
        super(context, getViewLayout(itemStyle), android.R.id.text1, objects);
        _objects = objects;
    }

    @Override
    public Filter getFilter() {
        // Created lazily, so the snapshot of the source items is taken at the first `getFilter`
        // call, not in the constructor.
        if (_filter == null) {
            _filter = new IValueFilter<IValue>(_objects);
        }
        return _filter;
    }

    public int getSourcePosition(int filteredPosition) {
        // Before any filtering, shown and source positions are the same.
        if (_filter == null) {
            return filteredPosition;
        }

        IValue item = getItem(filteredPosition);
        // Uses `indexOf`, so with equal items the first match in the snapshot is returned, and an
        // item missing from it gives -1.
        return _filter.getSourcePosition(item);
    }

    private static int getViewLayout(ListChoiceMode itemStyle) {
        int layout;
        // `NONE` has no case of its own and gets the plain one-line layout through `default`.
        switch (itemStyle) {
            case SINGLE:
                layout = R.layout.simple_list_item_single_choice;
                break;
            case MULTI:
                layout = R.layout.simple_list_item_multiple_choice;
                break;
            default: {
                layout = R.layout.simple_list_item_1;
            }
        }
        return layout;
    }

    private class IValueFilter<T> extends Filter {
        private ArrayList<T> _sourceObjects;

        public IValueFilter(List<T> objects) {
            _sourceObjects = new ArrayList<T>();
            synchronized (this) {
                _sourceObjects.addAll(objects);
            }
        }

        public int getSourcePosition(T item) {
            return _sourceObjects.indexOf(item);
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // Lowercases both the query and each item's text, so "ab" matches an item shown as
            // "CAB".
            String filterString = chars == null ? null : chars.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            // A null or empty query returns the whole snapshot, restoring every item.
            if (filterString != null && filterString.length() > 0) {
                ArrayList<T> tempList = new ArrayList<T>();

                for (T object : _sourceObjects) {
                    if (object.toString().toLowerCase().contains(filterString)) {
                        tempList.add(object);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                synchronized (this) {
                    filterResults.values = _sourceObjects;
                    filterResults.count = _sourceObjects.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            ArrayList<T> tempList = (ArrayList<T>) results.values;

            FilteredListAdapter.this.notifyDataSetChanged();
            FilteredListAdapter.this.clear();
            // The adapter was cleared just above, so afterwards it holds exactly the published
            // items in snapshot order.
            int count = tempList.size();
            for (int i = 0; i < count; i++) {
                FilteredListAdapter.this.add((IValue) tempList.get(i));
            }
            FilteredListAdapter.this.notifyDataSetInvalidated();
        }
    }
}
