/*
 * Shows a single-choice, searchable list of an enumerable filter's values, either as a dialog or
 * embedded in a container. Typing in the search field filters the adapter and switches the field's
 * right-hand icon between search and clear. Touching that icon empties the field. Tapping a row
 * stores its value in the filter, resets the search, reports OK to the target fragment and closes
 * this fragment. Cancel resets the search and reports a cancel without changing the value.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;

public class FilterEnumerableFragment extends DialogFragment {
	private EnumerableFilter _filter;
	private ArrayAdapter<IValue> _adapter;

	private Drawable _drawableClear;
	private Drawable _drawableSearch;
	private EditText _editSearch;

	public static FilterEnumerableFragment newInstance(EnumerableFilter filter) {
		FilterEnumerableFragment fragment = new FilterEnumerableFragment();
		fragment.setArguments(FilterFragment.detailArguments(filter));
		fragment.init(filter);
		return fragment;
	}

	private void init(EnumerableFilter filter) {
		_filter = filter;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These icons load after onCreateView, but they are used only once the text changes, and
		// by then they are ready.
		_drawableClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		_drawableSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After the system recreates the fragment, newInstance is not called, so the filter is
		// looked up through the arguments.
		if (_filter == null)
			init((EnumerableFilter) FilterFragment.findFilter(this));
	    LayoutInflater li = inflater.cloneInContext(new ContextThemeWrapper(
                getActivity(), R.style.DarkTheme));

	    final Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View root = li.inflate(R.layout.filter_enumerable_fragment, container, false);

        TextView textTitle = (TextView) root.findViewById(R.id.filter_title);
        final ListView listView = (ListView) root.findViewById(R.id.filter_enumerable_list);
        Button btnCancel = (Button) root.findViewById(R.id.filter_btn_cancel);

        _editSearch = (EditText)root.findViewById(R.id.edit_search);

        textTitle.setText(_filter.name());

	    _adapter = new FilteredListAdapter(root.getContext(),
                _filter.getValues(), FilteredListAdapter.ListChoiceMode.SINGLE);
		listView.setAdapter(_adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		IValue value = _filter.getValue();
		// With no value set, the first row is checked. A value that is missing from the list gives
		// an index of -1.
		final int index = value == null ? 0 : _filter.getValues().indexOf(value);
        listView.setItemChecked(index, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View parentView,
					int position, long id) {
				// The checked position indexes the adapter's current, possibly filtered, rows, so
				// the adapter is asked for the item and not the full value list.
				IValue value = _adapter.getItem(listView.getCheckedItemPosition());

		        _filter.setValue(value);
		        // Clears the search filter before leaving, so the adapter is back to the full
		        // list.
		        _adapter.getFilter().filter("");
		        sendResult(Activity.RESULT_OK);
		        if (getDialog() != null)
		            FilterEnumerableFragment.this.dismiss();
			}
        });

		btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _adapter.getFilter().filter("");
                sendResult(Activity.RESULT_CANCELED);
                if (getDialog() != null)
                	FilterEnumerableFragment.this.dismiss();
            }

        });

        // Returning true consumes the touch. Clearing the text fires onTextChanged, which resets
        // the filter and switches back to the search icon.
        _editSearch.setOnTouchListener(new OnRightDrawableTouchListener(_editSearch) {
			@Override
			public boolean onDrawableTouch(View v, MotionEvent event) {
				((EditText) v).setText("");
				v.clearFocus();
				hideKeyboard();
				return true;
			}
		});

        _editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ArrayAdapter filtering runs asynchronously and publishes its results later,
				// after this call has returned.
				_adapter.getFilter().filter(s.toString());
				_adapter.notifyDataSetChanged();

				updateEditTextDrawable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return root;
	}

	protected void updateEditTextDrawable() {
		// Any text shows the clear icon, and empty text shows the search icon.
		if (_editSearch.getText().length() > 0)
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableClear, null);
		else
			_editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawableSearch, null);
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
	}

    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;
        // The keyboard is hidden while the search field still has a window token, before the
        // fragment is removed. With no target, the keyboard stays open and nothing is reported.
        hideKeyboard();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

}
