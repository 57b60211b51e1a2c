/*
 * Backs an expandable list where each group is a CustomFilterItem and its children are the
 * AttributeValue entries returned by its getValues. Group ids come from getAttrId and child ids
 * from the value id, which hasStableIds declares stable. Each child row is a checkable line whose
 * state is read from the group's isSelected, and each group header shows how many values are
 * selected out of all values. Nothing here changes the selection, so callers update the
 * CustomFilterItem and then call setData or notifyDataSetChanged. setData must be called before
 * the list asks for counts, since _values starts null.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class CustomFilterViewAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private ArrayList<CustomFilterItem> _values;
	
	public CustomFilterViewAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<CustomFilterItem> values) {
		_values = values;
		notifyDataSetChanged();
	}

	@Override
	public CustomFilterItem getGroup(int groupPosition) {
		return _values.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _values.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getAttrId();
	}

	@Override
	public AttributeValue getChild(int groupPosition, int childPosition) {
		List<AttributeValue> values = getChilds(groupPosition);

		// A group whose value list is null yields a null child here, a -1 id in getChildId and 0
		// in getChildrenCount.
		return (values != null ? values.get(childPosition)
				               : null);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		AttributeValue v = getChild(groupPosition, childPosition);
		
		return (v != null ? v.id() : -1);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<AttributeValue> childs = getChilds(groupPosition);
		
		return (childs != null ? childs.size() : 0);
	}

	private List<AttributeValue> getChilds(int groupPosition) {
		CustomFilterItem grp = getGroup(groupPosition);

		return grp.getValues();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View view, ViewGroup parent) {

		if (view == null) {
			view = _inflater.inflate(R.layout.item_custom_filter_child, null);
		}

		CheckedTextView value = (CheckedTextView)view.findViewById(R.id.attr_value);

		CustomFilterItem group = getGroup(groupPosition);
		
		AttributeValue child = getChild(groupPosition, childPosition);
		value.setText(child.name());
		// The checked state is set on every bind because the view may be recycled from another
		// group or value.
		value.setChecked(group.isSelected(child.id()));

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		if (view == null) {
			view = _inflater.inflate(R.layout.item_custom_filter_group, null);
		}

		TextView title = (TextView)view.findViewById(R.id.title);
		TextView info = (TextView)view.findViewById(R.id.info);

		CustomFilterItem group = getGroup(groupPosition);
		
		title.setText(group.getTitle());
		
		// Example: 2 of 5 values selected passes 2 and 5 as the format arguments of
		// custom_filter_select.
		info.setText(_context.getString(R.string.custom_filter_select,
				group.getSelected().size(), group.getValues().size()));
		
		return view;
	}
}
