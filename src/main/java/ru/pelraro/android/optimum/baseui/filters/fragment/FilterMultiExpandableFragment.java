/*
 * Shows a dialog for picking values of a MultiExpandableFilter laid out as groups with optional
 * children, with a text search, and reports OK or cancel to the target fragment. The inner adapter
 * draws groups from its own list but asks the filter for each group's children and for every check
 * state. Clicks therefore only update the filter and call notifyDataSetChanged. Groups without
 * children are selected through their own checkbox, while groups with children expand to show
 * checkable children. The copy taken in init is restored on cancel, and a search replaces the
 * adapter's group list with groups matching by their own or a child's name.
 */
package ru.pelraro.android.optimum.baseui.filters.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiExpandableFilter;
import ru.pelraro.android.optimum.baseui.view.OnRightDrawableTouchListener;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;

public class FilterMultiExpandableFragment extends DialogFragment {
	private MultiExpandableFilter	_filter;
	private MultiExpandableListViewAdapter	_adapter;
	private EditText	_editSearch;
	private Drawable _drawableSearch;
	private Drawable _drawableClear;

	private LayoutInflater _inflater;
	/**
	 * Result of makeCopy on the filter's selection taken in init; cancel hands it back to
	 * setSelected.
	 */
	private SparseArray<ArrayList<Integer>> _initialSelectedIds;

	/**
	 * Binds the filter immediately as well as storing it in the arguments, so the first
	 * onCreateView does not need findFilter.
	 */
	public static FilterMultiExpandableFragment newInstance(MultiExpandableFilter f) {
		FilterMultiExpandableFragment fragment = new FilterMultiExpandableFragment();
		fragment.setArguments(FilterFragment.detailArguments(f));
		fragment.init(f);
		return fragment;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_drawableClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		_drawableSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
	}

	private void init(MultiExpandableFilter f) {
		_filter = f;
		_initialSelectedIds = _filter.makeCopy(_filter.getSelected());

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Instances not built by newInstance, such as ones the system recreates, have no filter
		// yet and look it up through FilterFragment.
		if (_filter == null)
			init((MultiExpandableFilter) FilterFragment.findFilter(this));
		// Kept for the adapter, which inflates group and child rows with it.
		_inflater = inflater;
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View v = _inflater.inflate(R.layout.baseui_filter_multi_expandable_fragment, container, false);
		TextView title = (TextView)v.findViewById(R.id.filter_title);
		title.setText(_filter.name());
		
		_editSearch = (EditText)v.findViewById(R.id.edit_search);
		
		Button ok = (Button) v.findViewById(R.id.filter_btn_ok);
		Button cancel = (Button) v.findViewById(R.id.filter_btn_cancel);

		_adapter = new MultiExpandableListViewAdapter(_filter.getValues());

		ExpandableListView expList = (ExpandableListView) v.findViewById(R.id.filter_expandable_list);
		expList.setAdapter(_adapter);
		expList.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				IValue group = _adapter.getGroup(groupPosition);
				IValue child = _adapter.getChild(groupPosition, childPosition);
				// The filter holds the selection by group id and child id; the redraw then
				// re-reads it through isSelected in getChildView. Returning true consumes the
				// click.
				_filter.setSelected(group.id(), child.id());
				
				_adapter.notifyDataSetChanged();
				return true;
			}
		});
		
		expList.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A group without children acts as a selectable item itself, and returning true
				// keeps the list from trying to expand it. Groups with children return false, so
				// the list expands or collapses them.
				if (_adapter.getChildrenCount(groupPosition) == 0) {
					IValue group = _adapter.getGroup(groupPosition);
					_filter.setSelected(group.id());
					_adapter.notifyDataSetChanged();
					return true;
				}
				
				return false;
			}
		});

		SparseArray<ArrayList<Integer>> selected = _filter.getSelected();
		// Opens every group that has an entry in the current selection so existing choices are
		// visible. For example, a key equal to the id of the third value leads to expandGroup(2);
		// a key matching no value gives a negative index and is skipped.
		for (int i=0; i<selected.size(); i++) {
			int k = selected.keyAt(i);
			IValue value = CollectionUtil.find(_filter.getValues(), k);
			int ig = _filter.getValues().indexOf(value);

			if (ig >= 0) {
				expList.expandGroup(ig);
			}
		}
		
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden here because sendResult in this class does not hide the keyboard itself.
				hideKeyboard();
				sendResult(Activity.RESULT_OK);
				Dialog dialog = getDialog();
				if(dialog != null) {
					dismiss();
				}
				
			}
		});
		 
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Puts back the selection captured in init before reporting the cancel.
				_filter.setSelected(_initialSelectedIds);
				sendResult(Activity.RESULT_CANCELED);
				Dialog dialog = getDialog();
				if(dialog != null) {
					dismiss();
				}
				
			}
		});
		
		_editSearch.setOnTouchListener(new OnRightDrawableTouchListener(_editSearch) {

			@Override
			public boolean onDrawableTouch(View v, MotionEvent event) {
				EditText edit = (EditText)v;
				// Setting empty text triggers onTextChanged, which restores the unfiltered group
				// list and the search icon.
				edit.setText("");
				edit.clearFocus();
				hideKeyboard();
				return true;
			}
		});
		
		_editSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs asynchronously and its publishResults swaps the group list; this
				// notify only redraws the data already present.
				_adapter.getFilter().filter(s.toString());
				_adapter.notifyDataSetChanged();
				updateEditTextDrawable();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				
			}
		});
		
		return v;
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}
	
	protected void updateEditTextDrawable() {
		if (_editSearch.getText().length() > 0 ) {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableClear, null);
		} else {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableSearch, null);
		}
	}

	/**
	 * Returns before removing the fragment when no target is set; the click handlers still dismiss
	 * the dialog. Otherwise the target gets a direct onActivityResult call with an empty Intent.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}

		Intent intent = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
	
	
	/**
	 * Expandable adapter whose group list can be replaced by ListFilter; child lists are not
	 * stored here and are read from _filter.valuesOf for each group.
	 */
	class MultiExpandableListViewAdapter extends BaseExpandableListAdapter implements Filterable {

		private List<? extends IValue>	_values;
		/**
		 * True when at least one group has children; leaf groups are then indented so they line up
		 * with the arrow-marked groups.
		 */
		private boolean _hasChildren = false;
		private Filter _listFilter;

		MultiExpandableListViewAdapter(List<? extends IValue> values) {
			initValues(values);
		}
		
		void setDataValues(List<IValue> values) {
			initValues(values);
			notifyDataSetChanged();
		}
		
		/**
		 * A null list becomes an empty one so the counts below cannot fail. _values must be set
		 * before the scan, since getChildrenCount reads groups from it; the scan stops at the
		 * first group with children.
		 */
		private void initValues(List<? extends IValue> values) {
			_values = values;
			if (_values == null) {
				_values = new ArrayList<IValue>();
			}
			_hasChildren = false;
			for (int i=0; i<getGroupCount(); i++) {
				if (getChildrenCount(i) > 0) {
					_hasChildren = true;
					break;
				}
			}
		}

		@Override
		public IValue getChild(int groupPosition, int childPosition) {
			List<? extends IValue> children = getChildren(groupPosition);
			// A group with no child list gives null here instead of an exception; getChildId turns
			// that into -1.
			if (children == null) {
				return null;
			}
			return children.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			IValue value = getChild(groupPosition, childPosition);
			if (value == null) {
				return -1;
			}
			return value.id();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent; a reused view has its text and check state rewritten
				// below.
				convertView = _inflater.inflate(R.layout.baseui_filter_multi_expandable_child, null);
			}
			CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			IValue value = getChild(groupPosition, childPosition);
			tv.setText(value.name());
			// Checked state comes from the filter by group id and child id, not from the list
			// view.
			if (_filter.isSelected((int)getGroupId(groupPosition), value.id())) {
				tv.setChecked(true);
			} else {
				tv.setChecked(false);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<? extends IValue> children = getChildren(groupPosition);
			return children == null? 0 : children.size();
		}

		@Override
		public IValue getGroup(int groupPosition) {
			return _values.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return _values.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from the values themselves, which is what hasStableIds reports as stable.
			return _values.get(groupPosition).id();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.baseui_filter_multi_expandable_group, null);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			CheckBox check = (CheckBox)convertView.findViewById(R.id.check);
			IValue value = getGroup(groupPosition);
			tv.setText(value.name());
			// Both branches set padding, icon and checkbox visibility, because a recycled row may
			// come from the other kind of group. Example: with one parent group in the list, a
			// leaf group gets 32 pixels of left padding and a visible checkbox; with no parent
			// groups at all its padding is 0.
			if (getChildrenCount(groupPosition) == 0) {
				tv.setPadding(_hasChildren? 32 : 0, 0, 0, 0);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				check.setVisibility(View.VISIBLE);
				check.setChecked(_filter.isSelected(value.id()));
			} else {
				tv.setPadding(0, 0, 0, 0);
				// Arrow points down when the group is expanded and right when it is collapsed.
				tv.setCompoundDrawablesWithIntrinsicBounds(isExpanded? R.drawable.baseui_arrow_down:R.drawable.baseui_arrow_right, 0, 0, 0);
				check.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		@Override
		public Filter getFilter() {
			// Created once and reused for every search.
			if (_listFilter == null) {
				_listFilter = new ListFilter();
			}
			return _listFilter;
		}
		

		private List<? extends IValue> getChildren(int groupPosition) {
			// Children come from the filter's data, so the search never trims them.
			return _filter.valuesOf(getGroup(groupPosition));
		}
		
		private class ListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// Matching is a case-insensitive substring test. Example: the query "Ab" becomes
				// "ab", so a group named "Cable" is kept, and so is a group "Tools" whose child is
				// "Abrasive".
				String filterString = constraint.toString().toLowerCase();
				if (filterString.length() > 0) {
					ArrayList<IValue> filterList = new ArrayList<IValue>();
					synchronized (this) {
						List<? extends IValue> values = _filter.getValues();
						for (int i = 0; i < values.size(); i++) {
							IValue value = values.get(i);
							if (value.name().toLowerCase().contains(filterString)) {
								filterList.add(value);
							} else {
								List<? extends IValue> children = _filter.valuesOf(value);
								if (children != null) {
									// The break stops after the first matching child, so each
									// group is added at most once and is kept whole, with all its
									// children.
									for (int j=0; j<children.size(); j++) {
										if (children.get(j).name().toLowerCase().contains(filterString)) {
											filterList.add(value);
											break;
										}
									}
								}
								
							}
						}
						results.count = filterList.size();
						results.values = filterList;
					}
				} else {
					// An empty query returns the filter's full value list.
					synchronized (this) {
						results.count = _filter.getValues().size();
						results.values = _filter.getValues();
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; setDataValues recomputes _hasChildren for the new group
				// list and notifies the list view.
				_adapter.setDataValues((List)results.values);
			}

		}
	}
}
