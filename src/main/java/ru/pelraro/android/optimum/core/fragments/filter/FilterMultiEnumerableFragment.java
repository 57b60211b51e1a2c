/*
 * Shows a MultiEnumerableFilter as a dark-themed dialog listing values with check marks, plus a
 * search box that narrows the list. Each tap changes the filter at once: a single value through
 * setValue, or all values at once for the row with id -1. setSelectedValues then copies the
 * filter's state back onto the check marks. OK keeps these changes. Cancel hands the item state
 * read when the dialog opened back to setItemsState before reporting RESULT_CANCELED to the target
 * fragment.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;

public class FilterMultiEnumerableFragment extends DialogFragment {

	private ArrayAdapter<IValue> _adapter;

	private MultiEnumerableFilter _filter;
	/**
	 * Read from the filter in init, before any tap. Cancel passes it back to setItemsState.
	 */
	private boolean[] _selected;
	private ListView _listView;
	private EditText _editSearch;
	private Drawable _drawableClear;
	private Drawable _drawableSearch;

	public static FilterMultiEnumerableFragment newInstance(
			MultiEnumerableFilter filter) {
		FilterMultiEnumerableFragment fragment = new FilterMultiEnumerableFragment();
		fragment.setArguments(FilterFragment.detailArguments(filter));
		fragment.init(filter);
		return fragment;
	}

	private void init(MultiEnumerableFilter filter) {
		_filter = filter;
		_selected = _filter.getItemsState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_drawableClear = getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		_drawableSearch = getResources().getDrawable(
				android.R.drawable.ic_menu_search);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Null only after the system recreates the fragment; the filter is then found by the name
		// stored in the arguments.
		if (_filter == null)
			init((MultiEnumerableFilter) FilterFragment.findFilter(this));
		
		ContextThemeWrapper contextThemeWrapper = 
				new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
		LayoutInflater _inflater = inflater.cloneInContext(contextThemeWrapper);
		
		Dialog dlg = getDialog();
		if (dlg != null) {
			Window w = dlg.getWindow();
			w.requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = _inflater.inflate(R.layout.filter_multi_enumerable_fragment,
				container, false);

		TextView filterTitle = (TextView) view.findViewById(R.id.filter_title);

		_listView = (ListView) view.findViewById(R.id.filter_multi_list);
		Button btnOk = (Button) view.findViewById(R.id.filter_btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.filter_btn_cancel);
		_editSearch = (EditText) view.findViewById(R.id.edit_search);
		
		filterTitle.setText(_filter.name());

		_adapter = new FilteredListAdapter(view.getContext(), _filter
				.getValues(), FilteredListAdapter.ListChoiceMode.MULTI);

		_listView.setAdapter(_adapter);
		// The list is in multiple-choice mode so each row can show a check mark. Which rows are
		// checked is always taken from the filter by setSelectedValues, not kept by the list
		// itself.
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		setSelectedValues();

		_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IValue item = _adapter.getItem(position);

				// Id -1 is the "select all" entry
				if (item.id() == -1)
					_filter.changeAllItemsSelected();
				else
					_filter.setValue(item);

				// The checks are redrawn for every row, because the "select all" row changes all
				// marks and a single value can change the "select all" mark.
				setSelectedValues();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search is cleared before the result is sent, so the adapter goes back to the
				// full value list.
				_adapter.getFilter().filter("");
				sendResult(Activity.RESULT_OK);

				if (getDialog() != null) {
					dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_adapter.getFilter().filter("");
				_filter.setItemsState(_selected);
				sendResult(Activity.RESULT_CANCELED);
				if (getDialog() != null) {
					dismiss();
				}
			}
		});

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
				// The check marks are placed again only when filtering has finished, because
				// filtering changes row positions and marks set by position before that would land
				// on the wrong rows.
				_adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						setSelectedValues();
					}
				});
				_adapter.notifyDataSetChanged();
				updateEditTextDrawable();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		return view;
	}

	/**
	 * Checks are set by position over the rows the adapter shows now. The id -1 row follows
	 * isAllSelected, and every other row is checked when its id is among getAllChecked.
	 */
	protected void setSelectedValues() {
		ArrayList<Integer> checkedIds = _filter.getAllChecked();

		for (int i = 0; i < _adapter.getCount(); i++) {
			IValue item = _adapter.getItem(i);
			if (item.id() == -1)
				_listView.setItemChecked(i, _filter.isAllSelected());
			else
				_listView.setItemChecked(i, checkedIds.contains(item.id()));
		}
	}
	
	protected void updateEditTextDrawable(){		
		if(_editSearch.getText().length() > 0){
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableClear, null);
		}else{			
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableSearch, null);
		}
	}
	
	protected void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);		
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}

	/**
	 * Returns at once when there is no target. Otherwise it hides the keyboard, calls the target's
	 * onActivityResult directly and removes this fragment from the activity's fragment manager.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		
		hideKeyboard();

		Intent i = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction().remove(this).commit();
	}

}
