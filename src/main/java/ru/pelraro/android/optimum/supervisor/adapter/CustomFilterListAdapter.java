/*
 * Shows a flat list of CustomFilter entries by name and highlights at most one of them. The
 * selection is kept as a filter id rather than a row position, so getView compares each row's id
 * with _selectedId. setData replaces the list without clearing that id, so a filter with the same
 * id stays highlighted after a reload. Both setSelected overloads and setData call
 * notifyDataSetChanged so that visible rows are rebound.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;

public class CustomFilterListAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<CustomFilter> _filters = new ArrayList<CustomFilter>();
	private LayoutInflater _inflater;
	/**
	 * -1 means no selection, and it is also what both setSelected overloads store for an
	 * out-of-range position or a null filter.
	 */
	private int _selectedId = -1;
	
	public CustomFilterListAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<CustomFilter> filters) {
		// Stores the given list itself, so later changes made by the caller show after the next
		// notify.
		_filters = filters;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _filters.size();
	}

	@Override
	public CustomFilter getItem(int position) {
		return _filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CustomFilter item = getItem(position);
		if (view == null) {
			view = _inflater.inflate(R.layout.item_filter_list, null);
		}
		
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(item.name());
        // The background is set in both branches because a recycled row may still carry the
        // highlight of the item it showed before.
        if (item.id() == _selectedId) {
            view.setBackgroundResource(R.color.orange_pale);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }
		return view;
	}
	
	public void setSelected(int position) {
		// Example: with 3 filters, position 3 or -1 clears the selection to -1 instead of
		// throwing.
		if (position >= 0 && position < getCount()) {
			_selectedId = getItem(position).id();
		} else {
			_selectedId = -1;
		}
		
		notifyDataSetChanged();
	}
	
	public void setSelected(CustomFilter filter) {
		_selectedId = (filter != null ? filter.id() : -1);
		
		notifyDataSetChanged();
	}
	
	public int getSelectedId() {
		return _selectedId;
	}
}
