/*
 * Lets the user pick one value of an enumerable filter from a searchable single-choice list,
 * either as a dialog or as a fragment placed in the drawer. The chosen value is written straight
 * into the filter, the target fragment is told through onActivityResult with its request code, and
 * the fragment then removes itself. Typing in the search field narrows the adapter and swaps the
 * field's right icon between search and clear; touching that icon empties the field. Cancel
 * reports RESULT_CANCELED without touching the filter.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.FilteredListAdapter;
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.baseui.view.OnRightDrawableTouchListener;
import ru.pelraro.android.optimum.common.token.IValue;

public class FilterEnumerableFragment extends DialogFragment {
    /**
     * Loaded in onActivityCreated and read only when the search text changes, which happens after
     * the view exists.
     */
    private Drawable _drawableClear;
    private Drawable _drawableSearch;

    private FilteredListAdapter _adapter;
    private EnumerableFilter _filter;
    private EditText _editSearch;

    /**
     * The filter is passed in as a field; the arguments keep its name, by which a recreated
     * fragment finds the filter its panel holds then.
     */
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
        _drawableClear = getResources().getDrawable(R.drawable.baseui_action_clear);
        _drawableSearch = getResources().getDrawable(R.drawable.baseui_small_search);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_filter == null)
            init((EnumerableFilter) FilterFragment.findFilter(this));
        Dialog dialog = getDialog();
        // Only when shown as a dialog; the title feature must be dropped before the dialog's
        // content is set.
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.baseui_filter_enumerable_fragment, container, false);

        TextView title= (TextView) v.findViewById(R.id.filter_title);

        final ListView listView = (ListView) v.findViewById(R.id.filter_enumerable_list);
        Button btnCancel = (Button) v.findViewById(R.id.filter_btn_cancel);
        _editSearch = (EditText) v.findViewById(R.id.edit_search);

        title.setText(_filter.name());

        final IValue currentValue = _filter.getValue();

        // Position of the current value among all values: 0 when no value is set, so the first row
        // is checked, and -1 when the value is not in the list, so no position matches in
        // isSelected.
        final int index = currentValue != null ? _filter.getValues().indexOf(currentValue) : 0;

        _adapter = new FilteredListAdapter(
                v.getContext(),
                _filter.getValues(),
                FilteredListAdapter.ListChoiceMode.SINGLE, false,
                new FilteredListAdapter.SelectProvider() {
                    @Override
                    public boolean isSelected(int position) {
                        // index is captured once when the view is built and does not follow later
                        // choices.
                        return position == index;
                    }
                });
        listView.setAdapter(_adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setItemChecked(index, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice mode has already checked the tapped row, so the checked position
                // is read and the value taken from the adapter there.
                IValue selected = _adapter.getItem(listView.getCheckedItemPosition());

                _filter.setValue(selected);

                // Resets the adapter's search query to empty before reporting.
                _adapter.getFilter().filter("");

                sendResult(Activity.RESULT_OK);

                // When embedded rather than shown as a dialog there is nothing to dismiss;
                // sendResult has removed the fragment already.
                if (getDialog() != null) {
                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _adapter.getFilter().filter("");

                sendResult(Activity.RESULT_CANCELED);

                if (getDialog() != null) {
                    dismiss();
                }
            }
        });

        _editSearch.setOnTouchListener(new OnRightDrawableTouchListener(_editSearch) {
            // Touching the right icon empties the field, which fires onTextChanged below to rerun
            // the search and restore the search icon; returning true consumes the touch.
            @Override
            public boolean onDrawableTouch(View view, MotionEvent event) {
                ((EditText) view).setText("");
                view.clearFocus();
                hideKeyboard();
                return true;
            }
        });

        _editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each change reruns the search with the whole text, then updates the icon for
                // empty or non-empty input.
                _adapter.getFilter().filter(cs.toString());
                _adapter.notifyDataSetChanged();
                updateEditTextDrawable();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        return v;
    }

    protected void updateEditTextDrawable() {
        Drawable d;

        // Non-empty text shows the clear icon and empty text the search icon, so typing one letter
        // switches to clear.
        if (_editSearch.getText().length() > 0) {
            d = _drawableClear;
        } else {
            d = _drawableSearch;
        }

        _editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    protected void hideKeyboard() {
        // Needs an attached activity and hides the keyboard bound to the search field's window.
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(_editSearch.getWindowToken(), 0);
    }

    private void sendResult(int result) {
        // Without a target nothing is reported, and the keyboard and fragment are left as they
        // are.
        if (getTargetFragment() == null) {
            return;
        }

        hideKeyboard();

        // Calls the target directly with the request code it was given, the filter type ordinal
        // when opened from the drawer, and an empty Intent.
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), result, new Intent());

        // Removes itself through a transaction on the activity's fragment manager; the callers
        // dismiss a dialog after this returns.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
