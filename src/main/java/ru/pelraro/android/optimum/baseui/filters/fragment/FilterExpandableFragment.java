/*
 * Shows a dialog for picking one value from an ExpandableFilter's two-level list: groups come from
 * getValues and each group's children from valuesOf. Tapping a child stores a group-and-child
 * Value, and tapping a group with no children stores a group-only Value. Either choice, like
 * Cancel, reports to the target fragment through onActivityResult and then removes and dismisses
 * the dialog. Text in the search box runs the adapter's ListFilter, which keeps groups whose own
 * name or any child's name contains the text regardless of case. The filter comes straight from
 * newInstance, or is looked up by name when the system recreates the fragment.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.baseui.view.OnRightDrawableTouchListener;
import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Фрагмент фильтра, отображающего иерархический список значений.
 */
public class FilterExpandableFragment extends DialogFragment {

	/**
	 * Set by newInstance, or in onCreateView when the system has rebuilt the fragment without it;
	 * the dialog and the adapter both read and write its stored value.
	 */
	private ExpandableFilter _filter;
	/**
	 * Click handlers read groups through it, so their positions index the current, possibly
	 * narrowed, group list rather than _filter.getValues().
	 */
	private ExpandableListViewAdapter _adapter;
	/**
	 * Loaded in onActivityCreated; updateEditTextDrawable shows this clear icon while the search
	 * text is non-empty and the search icon otherwise.
	 */
	private Drawable _drawableClear;
	private Drawable _drawableSearch;
	private EditText _editSearch;

	/**
	 * Kept from onCreateView so the adapter can inflate group and child rows later.
	 */
	private LayoutInflater _inflater;

	/**
	 * The arguments hold the filter's name so a recreated fragment can find its filter again; init
	 * sets the filter directly for the first showing.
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
                R.drawable.baseui_action_clear);
		_drawableSearch = getResources().getDrawable(
                R.drawable.baseui_small_search);
	}

	private void init(ExpandableFilter filter) {
		_filter = filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// After the system recreates the dialog, init has not run, so the filter is found by name
		// among the target fragment's filters; this needs the target fragment to be set.
		if (_filter == null)
			init((ExpandableFilter) FilterFragment.findFilter(this));
		_inflater = inflater;

		Dialog d = getDialog();
		// Only when shown as a dialog; the title feature has to be requested before the window
		// gets its content.
		if (d != null)
			d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = _inflater.inflate(
				ru.pelraro.android.optimum.baseui.R.layout.baseui_filter_expandable_fragment, container,
				false);

		// Заголовок фильтра
		TextView title = (TextView) v.findViewById(R.id.filter_title);
		title.setText(_filter.name());

		_editSearch = (EditText) v.findViewById(R.id.edit_search);

		Button btnCancel = (Button) v.findViewById(R.id.filter_btn_cancel);

		// Формирование списка
		_adapter = new ExpandableListViewAdapter(_filter.getValues());
		ExpandableListView list = (ExpandableListView) v
				.findViewById(R.id.filter_expandable_list);
		list.setAdapter(_adapter);

		// Обработчик выбора значения
		OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group comes from the adapter, not from _filter.getValues(), because
				// groupPosition refers to the narrowed list while a search is active.
				_filter.setValue(new ExpandableFilter.Value(_adapter
						.getGroup(groupPosition), _adapter.getChild(
						groupPosition, childPosition)));
				// The dialog check lets the same handler work when the fragment is embedded rather
				// than shown as a dialog.
				sendResult(Activity.RESULT_OK);
				if (getDialog() != null)
					dismiss();
				return true;
			}
		};
		list.setOnChildClickListener(onChildClickListener);

		// Обработчик выбора группы без дочерних элементов
		OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only a childless group is a final choice; returning false for a group with
				// children leaves the list to expand or collapse it as usual.
				if (_adapter.getChildrenCount(groupPosition) == 0) {
					_filter.setValue(new ExpandableFilter.Value(
							_adapter.getGroup(groupPosition)));
					sendResult(Activity.RESULT_OK);
					if (getDialog() != null)
						dismiss();

					return true;
				}
				return false;
			}
		};
		list.setOnGroupClickListener(onGroupClickListener);

		// Развернуть группу выбранного значения
		ExpandableFilter.Value filterValue = _filter.getValue();
		// Finds the stored group so it opens expanded, e.g. if the value's firstId equals the id
		// of the third group, groupIndex becomes 2; with no match it stays -1 and nothing expands.
		// The adapter still holds the full list here, so these indexes match its rows.
		int groupIndex = -1;
		List<IValue> groupValues = _filter.getValues();
		for (int i = 0; i < groupValues.size(); i++) {
			if (groupValues.get(i).id() == filterValue.firstId()) {
				groupIndex = i;
				break;
			}
		}
		if (groupIndex >= 0) {
			list.setSelectedGroup(groupIndex);
			list.expandGroup(groupIndex);
		}

		// Обработчик кнопки Отмена
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_CANCELED makes FilterFragment.onActivityResult return without calling
				// update.
				sendResult(Activity.RESULT_CANCELED);
				if (getDialog() != null)
					dismiss();
			}
		});

		// onDrawableTouch clears the search text, which fires the TextWatcher below and so
		// restores the full group list and the search icon.
		_editSearch.setOnTouchListener(new OnRightDrawableTouchListener(
				_editSearch) {

			@Override
			public boolean onDrawableTouch(View v, MotionEvent event) {
				((EditText) v).setText("");
				v.clearFocus();

				hideKeyboard();

				return true;
			}
		});

		_editSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filter.filter works in the background and delivers through publishResults later,
				// so this notifyDataSetChanged only redraws the list as it is now.
				_adapter.getFilter().filter(s.toString());
				_adapter.notifyDataSetChanged();

				updateEditTextDrawable();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// nop
			}

			public void afterTextChanged(Editable s) {
				// nop
			}
		});

		return v;
	}

	/**
	 * Needs the fragment to be attached, since the input method service is taken from the
	 * activity.
	 */
	protected void hideKeyboard() {
		// Закрытие виртуальной клавиатуры
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}

	protected void updateEditTextDrawable() {
		if ((_editSearch.getText().length() > 0))
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
					_drawableClear, null);
		else
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
					_drawableSearch, null);

	}

	/**
	 * Does nothing without a target fragment; otherwise it calls the target's onActivityResult
	 * directly with an empty Intent and then removes this fragment in its own transaction.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, new Intent());

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	/**
	 * Serves the groups held in _values and, for each group, the children _filter.valuesOf
	 * returns; a null child list counts as no children. _values starts as the filter's full list
	 * and is replaced by each search result.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter implements
			Filterable {

		private Filter _listFilter;
		private List<IValue> _values;

		ExpandableListViewAdapter(List<IValue> values) {
			initValues(values);
		}

		void setDataValues(List<IValue> values) {
			initValues(values);
			notifyDataSetChanged();
		}

		/**
		 * A null list becomes an empty one, so counts and lookups never meet null.
		 */
		private void initValues(List<IValue> values) {
			_values = values;
			if (_values == null) {
				_values = new ArrayList<IValue>();
			}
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
			return _values.get(groupPosition).id();
		}

		@Override
		public IValue getChild(int groupPosition, int childPosition) {
			// Children are asked of the filter on each call rather than cached in the adapter.
			List<? extends IValue> list = getChilds(groupPosition);
			if (list == null)
				return null;
			return list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			IValue v = getChild(groupPosition, childPosition);
			// -1 is returned for a group that has no child list.
			return v == null ? -1 : v.id();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<? extends IValue> c = getChilds(groupPosition);

			return c == null ? 0 : c.size();
		}

		private List<? extends IValue> getChilds(int groupPosition) {
			return _filter.valuesOf(getGroup(groupPosition));
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = _inflater.inflate(
						R.layout.baseui_filter_expandable_child, null);
			}

			CheckedTextView textView = (CheckedTextView) convertView
					.findViewById(android.R.id.text1);
			IValue child = getChild(groupPosition, childPosition);
			textView.setText(child.name());

			// Both ids must match, e.g. a stored value with firstId 5 and secondId 7 checks child
			// 7 only under group 5, not a child 7 under another group.
			if (getGroupId(groupPosition) == _filter.getValue().firstId()
					&& child.id() == _filter.getValue().secondId()) {
				textView.setChecked(true);
			} else
				textView.setChecked(false);

			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = _inflater.inflate(
						R.layout.baseui_filter_expandable_group, null);
			}

			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			RadioButton radio = (RadioButton) convertView
					.findViewById(R.id.radioButton);
			IValue group = getGroup(groupPosition);
			textView.setText(group.name());

			// A childless group is a selectable leaf: indented, with no arrow, and a radio button
			// checked when its id is the stored firstId. Groups with children show a down arrow
			// when expanded and a right arrow when collapsed, and hide the radio button.
			if (getChildrenCount(groupPosition) == 0) {
				textView.setPadding(32, 0, 0, 0);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				radio.setVisibility(View.VISIBLE);
				radio.setChecked(_filter.getValue().firstId() == group.id());
			} else {
				textView.setPadding(0, 0, 0, 0);
				textView.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.drawable.baseui_arrow_down : R.drawable.baseui_arrow_right
						, 0, 0, 0);
				radio.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the values' own ids, so a value keeps the same id when a search narrows the
			// list.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Filter getFilter() {
			if (_listFilter == null) {
				_listFilter = new ListFilter();
			}

			return _listFilter;
		}

		private class ListFilter extends Filter {

			/**
			 * A group stays if its name, or any one of its children's names, contains the
			 * lowercased text, e.g. "port" keeps a group "Ports" and also a group "Cities" whose
			 * child is "Portland". Kept groups keep all their children, since only groups are
			 * filtered.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// When constraint is null, this line throws before the empty check below is reached.
				CharSequence filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Если условие пустое, то ничего не фильтруем.
				if (filterString == null || filterString.toString().length() <= 0) {
					synchronized (this) {
						results.count = _filter.getValues().size();
						results.values = _filter.getValues();
					}
				} else {
					synchronized (this) {
						ArrayList<IValue> filtered = new ArrayList<IValue>();

						// Составляем результат фильтрации, в который включаем
						// только
						// элементы, удовлетворяющие условию фильтра.
						List<IValue> values = _filter.getValues();

						for (int i = 0; i < values.size(); i++) {
							IValue value = values.get(i);

							if (value.name().toLowerCase()
									.contains(filterString)) {
								filtered.add(value);
							} else {
								List<? extends IValue> childList = _filter
										.valuesOf(value);
								if (childList != null) {
									for (int j = 0; j < childList.size(); j++) {
										if (childList.get(j)
												.name()
												.toLowerCase()
												.contains(filterString)) {
											filtered.add(value);
											// One matching child is enough; the break also keeps
											// the group from being added twice.
											break;
										}
									}
								}
							}
						}
						results.count = filtered.size();
						results.values = filtered;
					}
				}

				return results;
			}

			/**
			 * Each new search starts again from _filter.getValues(), not from the list published
			 * here.
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Список был изменен, сообщаем об этом адаптеру и перерисовываем
				// список
				_adapter.setDataValues((List<IValue>) results.values);
			}
		}
	}

}
