/*
 * Shows an ExpandableFilter as a dark-themed dialog: a two-level list of groups and children, a
 * search box that narrows the groups, and a Cancel button. Tapping a child, or a group without
 * children, stores that choice in the filter. It then reports RESULT_OK to the target fragment,
 * removes itself and dismisses the dialog. Cancel reports RESULT_CANCELED and leaves the filter
 * alone. The nested adapter reads children straight from the filter through valuesOf, so only the
 * group list changes while searching.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;

public class FilterExpandableFragment extends DialogFragment {

	/**
	 * Created in onCreateView; the click listeners and the search watcher all read groups and
	 * children through it, so positions always refer to the list currently shown, which may be
	 * narrowed by a search.
	 */
	private ExpandableListViewAdapter _adapter;
	private ExpandableFilter _filter;
	/**
	 * The themed inflater from onCreateView, kept so the adapter inflates its rows with the same
	 * dark theme as the dialog.
	 */
	private LayoutInflater _inflater;
	private EditText _editSearch;
	/**
	 * Loaded in onActivityCreated and swapped in by updateEditTextDrawable: clear while the box
	 * has text, search while it is empty.
	 */
	private Drawable _drawableClear;
	private Drawable _drawableSearch;

	/**
	 * The filter is held in a field; the arguments keep its name, by which a fragment recreated by
	 * the system finds the filter its panel holds then.
	 */
	public static FilterExpandableFragment newInstance(ExpandableFilter filter) {
		FilterExpandableFragment fragment = new FilterExpandableFragment();
		fragment.setArguments(FilterFragment.detailArguments(filter));
		fragment.init(filter);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_drawableClear = getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		_drawableSearch = getResources().getDrawable(
				android.R.drawable.ic_menu_search);
	}

	private void init(ExpandableFilter filter) {

		_filter = filter;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only null after the system recreates the fragment, because newInstance sets it on the
		// first creation; the filter is then looked up by the name stored in the arguments.
		if (_filter == null)
			init((ExpandableFilter) FilterFragment.findFilter(this));
		ContextThemeWrapper contextThemeWrapper = 
				new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
		_inflater = inflater.cloneInContext(contextThemeWrapper);
		
		Dialog dlg = getDialog();
		if (dlg != null) {
			Window w = dlg.getWindow();
			// The no-title feature has to be requested before the dialog gets its content, and
			// DialogFragment sets that content only after onCreateView returns, which is why it is
			// done here.
			w.requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = _inflater.inflate(R.layout.filter_attribute_fragment,
				container, false);
		TextView titleTxt = (TextView) view.findViewById(R.id.filter_title);
		titleTxt.setText(_filter.name());

		_editSearch = (EditText) view.findViewById(R.id.edit_search);
		Button btnCancel = (Button) view.findViewById(R.id.filter_btn_cancel);

		// The adapter starts on the filter's full group list; a search later replaces this list
		// through setDataValues.
		_adapter = new ExpandableListViewAdapter(_filter.getValues());

		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.filter_expandable_list);
		listView.setAdapter(_adapter);
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group and the child are both stored, so getChildView can later mark the row
				// whose group id matches firstId and whose own id matches secondId.
				_filter.setValue(new ExpandableFilter.Value(_adapter
						.getGroup(groupPosition), _adapter.getChild(
						groupPosition, childPosition)));
				// The value is set before sendResult, so FilterFragment.onActivityResult sees the
				// new choice when it calls update on RESULT_OK.
				sendResult(Activity.RESULT_OK);
				if (getDialog() != null) {
					FilterExpandableFragment.this.dismiss();
				}

				return true;
			}
		});

		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group without children is selectable by itself
				if (_adapter.getChildrenCount(groupPosition) == 0) {
					_filter.setValue(new ExpandableFilter.Value(_adapter
							.getGroup(groupPosition)));
					sendResult(Activity.RESULT_OK);
					if (getDialog() != null) {
						FilterExpandableFragment.this.dismiss();
					}
					return true;
				}

				// Returning false lets the list run its default handling, which expands or
				// collapses a group that has children.
				return false;
			}
		});

		// Finds the index of the group whose id equals the stored firstId. If no group matches,
		// the index stays -1 and every group stays collapsed.
		ExpandableFilter.Value value = _filter.getValue();
		int groupPosition = -1;
		List<IValue> groupValues = _filter.getValues();
		for (int i = 0; i < groupValues.size(); i++) {
			if (groupValues.get(i).id() == value.firstId()) {
				groupPosition = i;
				break;
			}
		}
		
		if(groupPosition >= 0){
			listView.setSelectedGroup(groupPosition);
			listView.expandGroup(groupPosition);
		}

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendResult(Activity.RESULT_CANCELED);
				if (getDialog() != null) {
					FilterExpandableFragment.this.dismiss();
				}

			}
		});

		// Touching the drawable at the right edge empties the box and hides the keyboard. Emptying
		// the text fires onTextChanged, which restores the full group list.
		_editSearch.setOnTouchListener(new OnRightDrawableTouchListener(
				_editSearch) {
			@Override
			public boolean onDrawableTouch(View view, MotionEvent event) {
				EditText editText = (EditText) view;
				editText.setText("");
				editText.clearFocus();
				hideKeyboard();
				return true;
			}
		});

		_editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Android runs the filtering on a worker thread, so the new list only arrives
				// later in publishResults. The notify on the next line redraws the rows that are
				// still old.
				_adapter.getFilter().filter(s.toString());
				_adapter.notifyDataSetChanged();
				updateEditTextDrawable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return view;
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the search box, so the keyboard opened for that box is the
		// one that gets hidden.
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}

	protected void updateEditTextDrawable() {
		if (_editSearch.getText().length() > 0) {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
					_drawableClear, null);
		} else {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
					_drawableSearch, null);
		}
	}

	/**
	 * With no target fragment this returns before the removal as well, and only the caller's
	 * dismiss closes the dialog.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;

		Intent i = new Intent();
		// The target is called directly, with its request code and an empty Intent, instead of
		// going through an activity result.
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The fragment is removed from the activity's fragment manager after the target has been
		// told, so it is not left attached once the dialog closes.
		fm.beginTransaction().remove(this).commit();

	}

	/**
	 * Groups come from the list handed to initValues, which is either the full list or a search
	 * result; children always come from the filter for the given group.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter
			implements Filterable {

		private List<IValue> _values;
		private Filter _listFilter;

		ExpandableListViewAdapter(List<IValue> values) {
			initValues(values);
		}

		void setDataValues(List<IValue> values) {
			initValues(values);
			notifyDataSetChanged();
		}

		private void initValues(List<IValue> values) {
			_values = values;

			// A null list is replaced by an empty one, so the counts and lookups below never have
			// to handle null.
			if (_values == null) {
				_values = new ArrayList<IValue>();
			}
		}

		@Override
		public IValue getGroup(int groupPosition) {
			return _values.get(groupPosition);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getGroupCount() {
			return _values.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return _values.get(groupPosition).id();
		}

		@Override
		public IValue getChild(int groupPosition, int childPosition) {
			List<? extends IValue> values = getChilds(groupPosition);

			// Returns null when the filter has no child list for this group; getChildId then
			// reports -1 and getChildrenCount reports 0.
			return values == null ? null : values.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			IValue child = getChild(groupPosition, childPosition);

			return child == null ? -1 : child.id();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<? extends IValue> childs = getChilds(groupPosition);

			return childs == null ? 0 : childs.size();
		}

		private List<? extends IValue> getChilds(int groupPosition) {
			// Children are not narrowed by a search: a group kept because one child matched still
			// shows all of its children.
			return _filter.valuesOf(getGroup(groupPosition));
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.filter_attr_childitem,
						null);
			}
			CheckedTextView textView = (CheckedTextView) convertView
					.findViewById(android.R.id.text1);
			IValue item = getChild(groupPosition, childPosition);
			textView.setText(item.name());

			// A child row is checked only when both of its ids match the stored value. A child
			// with the same id under another group stays unchecked.
			if (getGroupId(groupPosition) == _filter.getValue().firstId()
					&& item.id() == _filter.getValue().secondId()) {
				textView.setChecked(true);
			} else {
				textView.setChecked(false);
			}
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.filter_attr_groupitem,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			RadioButton radioButton = (RadioButton) convertView
					.findViewById(R.id.radioButton);

			IValue item = getGroup(groupPosition);
			textView.setText(item.name());

			// A group with no children shows a radio button checked by firstId, because it can be
			// chosen on its own. A group with children shows the expanded or collapsed icon
			// instead.
			int childrensCount = getChildrenCount(groupPosition);
			if (childrensCount == 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.expander_none, 0, 0, 0);
				radioButton.setVisibility(View.VISIBLE);
				radioButton.setChecked(_filter.getValue().firstId() == item
						.id());
			} else {
				if (isExpanded) {
					textView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_expanded_light, 0, 0, 0);
				} else {
					textView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_collapsed_light, 0, 0, 0);
				}
				radioButton.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once and reused for every search, so new text always goes to the same Filter
			// instance.
			if (_listFilter == null)
				_listFilter = new ListFilter();

			return _listFilter;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@SuppressLint("DefaultLocale")
		private class ListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Matching is a case-insensitive substring test. For example, "os" matches a group
				// named "Moscow" and also keeps a group whose child is named "Rostov".
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				if (filterString != null
						&& filterString.toString().length() > 0) {
					ArrayList<IValue> filterList = new ArrayList<IValue>();
					synchronized (this) {
						List<IValue> list = _filter.getValues();

						// Keep a group if its own name or any child's name matches
						for (int i = 0; i < list.size(); i++) {
							IValue parent = list.get(i);

							if (parent.name().toLowerCase()
									.contains(filterString)) {
								filterList.add(parent);
							} else {
								List<? extends IValue> childs = _filter
										.valuesOf(parent);

								if (childs != null) {
									for (int j = 0; j < childs.size(); j++) {
										IValue child = (IValue) childs.get(j);

										if (child.name().toLowerCase()
												.contains(filterString)) {
											// The break adds the parent only once, however many of
											// its children match.
											filterList.add(parent);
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
					// Empty text brings back the filter's full group list.
					synchronized (this) {
						results.count = _filter.getValues().size();
						results.values = _filter.getValues();
					}
				}
				return results;

			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Called on the main thread; setDataValues swaps the group list and redraws the
				// list.
				_adapter.setDataValues((List<IValue>) results.values);
			}

		}
	}

}
