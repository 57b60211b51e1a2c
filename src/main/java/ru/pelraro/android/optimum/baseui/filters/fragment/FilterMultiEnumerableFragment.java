/*
 * Shows a dialog for picking several values of a MultiEnumerableFilter from a searchable checked
 * list, and reports OK or cancel to the target fragment. Each row click changes the filter's own
 * item-state array. setSelectedValues then copies that array onto the ListView's check marks, so
 * the list always follows the filter. The state array read in init is handed back to the filter on
 * cancel. Typing in the search box narrows the adapter and re-applies the checks once filtering
 * completes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter.FilterListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter.ListChoiceMode;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter.SelectProvider;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.baseui.view.OnRightDrawableTouchListener;
import ru.pelraro.android.optimum.common.token.IValue;

public class FilterMultiEnumerableFragment extends DialogFragment {
	
	private EditText _editSearch;
	private ListView _listView;
	private MultiEnumerableFilter _filter;
	private ArrayAdapter<IValue> _adapter;
	/**
	 * Item-state array taken from the filter when the dialog is set up; cancel passes it back to
	 * setItemsState.
	 */
	private boolean[] _selected;
	private Drawable _drawableSearch;
	private Drawable _drawableClear;
	
	/**
	 * Binds the filter directly as well as storing it in the arguments, so onCreateView can skip
	 * the lookup for an instance built here.
	 */
	public static FilterMultiEnumerableFragment newInstance(MultiEnumerableFilter f) {
		FilterMultiEnumerableFragment fragment = new FilterMultiEnumerableFragment();
		fragment.setArguments(FilterFragment.detailArguments(f));
		fragment.init(f);
		return fragment;
	}

	private void init(MultiEnumerableFilter f) {
		_filter = f;
		_selected = f.getItemsState();
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so these icons are in place before any text-change callback
		// calls updateEditTextDrawable.
		_drawableClear = getResources().getDrawable(R.drawable.baseui_action_clear);
		_drawableSearch = getResources().getDrawable(R.drawable.baseui_small_search);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// _filter is null when the instance did not come through newInstance, for example when the
		// system recreates the fragment, so it is looked up through
		// FilterFragment.findFilter(this).
		if (_filter == null)
			init((MultiEnumerableFilter) FilterFragment.findFilter(this));
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Drops the dialog title bar; requestFeature has to come before the window content is
			// set, which is why it runs before the layout is returned.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View layout = inflater.inflate(R.layout.baseui_filter_multi_enumerable_fragment, container, false);
		TextView title = (TextView)layout.findViewById(R.id.filter_title);
		_listView = (ListView)layout.findViewById(R.id.filter_multi_list);
		Button ok = (Button)layout.findViewById(R.id.filter_btn_ok);
		Button cancel = (Button)layout.findViewById(R.id.filter_btn_cancel);
		
		_editSearch = (EditText)layout.findViewById(R.id.edit_search);
		
		title.setText(_filter.name());
		
		_adapter = new FilteredListAdapter(layout.getContext(), 
				_filter.getValues(),
				ListChoiceMode.MULTI, 
				false,
				new SelectProvider() {
					
					@Override
					public boolean isSelected(int position) {
						// Each call asks the filter for its current state array and indexes it by
						// row position.
						return _filter.getItemsState()[position];
					}
				});
		_listView.setAdapter(_adapter);
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Applies the filter's starting state to the list check marks before any click.
		setSelectedValues();
		
		_listView.setOnItemClickListener(
				new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						IValue value = _adapter.getItem(position);
						// id -1 marks the "select all" entry
						if (value.id() == -1) {
							_filter.changeAllItemsSelected();
						} else {
							_filter.setValue(value);
						}
						// Re-syncs every row's check mark after the change, which matters for the
						// select-all entry since it flips many rows at once.
						setSelectedValues();
					}
				});
				
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the adapter's text filter before the result is reported.
				_adapter.getFilter().filter("");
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
				// Restores the item states captured in init, dropping the clicks made in this
				// dialog.
				_filter.setItemsState(_selected);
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
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// full list and switches back to the search icon.
				edit.setText("");
				edit.clearFocus();
				hideKeyboard();
				return true;
			}
		});
		
		_editSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Adapter filtering finishes asynchronously, so the check marks are re-applied in
				// the completion callback rather than right after this call.
				_adapter.getFilter().filter(s.toString(), new FilterListener() {
					
					@Override
					public void onFilterComplete(int count) {
						setSelectedValues();
					}
				});
				_adapter.notifyDataSetChanged();
				updateEditTextDrawable();
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				
			}
		});
		
		return layout;
	}
	
	protected void setSelectedValues() {
		boolean[] state = _filter.getItemsState();
		// Index i of the filter state is applied to list row i; the loop runs over the state
		// length, not the adapter count.
		for (int i=0; i<state.length; i++) {
			_listView.setItemChecked(i, state[i]);
		}
		_adapter.notifyDataSetChanged();
		
	}

	protected void updateEditTextDrawable() {
		// A non-empty query shows the clear icon on the right, which the touch listener treats as
		// the clear button; empty text shows the search icon.
		if (_editSearch.getText().length() > 0 ) {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableClear, null);
		} else {
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableSearch, null);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}
	
	private void sendResult(int resultCode) {
		// Without a target fragment nothing is reported and the fragment is not removed here; the
		// click handlers still dismiss the dialog.
		if (getTargetFragment() == null) {
			return;
		}
		hideKeyboard();
		Intent intent = new Intent();
		// The target gets its result through a direct onActivityResult call with an empty Intent,
		// then this fragment is removed in its own transaction.
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
}
