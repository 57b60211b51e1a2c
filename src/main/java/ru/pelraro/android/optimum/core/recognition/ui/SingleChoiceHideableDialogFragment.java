/*
 * A single-choice list dialog with a checkbox that hides a given set of values and a search box
 * for long lists. The arguments supply the title, the full `IValue` list, the values to hide, the
 * starting flags and the selected position. `createAdapter` builds a `FilteredListAdapter` over
 * either the full or the visible list, and toggling the checkbox rebuilds it. A tap maps the
 * position back through the search filter and the hidden list to a full-list index. That index
 * goes into the argument bundle, which is delivered to the target fragment's `onActivityResult`.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.filter.FilteredListAdapter;

public class SingleChoiceHideableDialogFragment extends DialogFragment {

    private static final String TAG = SingleChoiceHideableDialogFragment.class.getSimpleName();

    /**
     * Argument keys for the starting hide state, whether a value is required, and the list of
     * values to hide.
     */
    public static final String HIDDEN = "hidden";
    public static final String ATTR_REQUIRED = "attr_required";
    public static final String IVALUE_LIST_HIDDEN = "list_hidden";

    /**
     * The search box appears only when the first adapter has at least this many rows.
     */
    private final int MIN_ITEMS_FOR_SEARCH = 10;

    private String _title;
    /**
     * A position in the adapter that is shown first, or -1 for no checked row.
     */
    private int _selected;
    private ArrayList<IValue> _fullList;
    /**
     * The full-list items not in the hide list. It stays empty when the arguments carry no hide
     * list.
     */
    private ArrayList<IValue> _visibleList = new ArrayList<>();

    private FilteredListAdapter _adapter;
    private boolean _isHidden = false;
    private boolean _isAttrRequired = false;

    private ListView _listView;

    public static SingleChoiceHideableDialogFragment newInstance(Bundle args) {
        SingleChoiceHideableDialogFragment fragment = new SingleChoiceHideableDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint ("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        parseArguments(getArguments());

        _adapter = createAdapter();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_choice_hideable, null);
        _listView = (ListView) v.findViewById(android.R.id.list);
        _listView.setAdapter(_adapter);
        _listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Only non-negative positions are checked, so -1 leaves every row unchecked.
        if (_selected >= 0) {
            _listView.setItemChecked(_selected, true);
        }
        _listView.setOnItemClickListener(_itemClickListener);

        EditText searchEdit = (EditText) v.findViewById(R.id.search);
        // The count is taken from the first adapter, so toggling the checkbox later does not show
        // or hide the search box.
        if (_adapter.getCount() >= MIN_ITEMS_FOR_SEARCH) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.addTextChangedListener(_searchWatcher);
        } else {
            searchEdit.setVisibility(View.GONE);
        }

        CheckBox checkBoxHide = (CheckBox) v.findViewById(R.id.checkboxHide);
        checkBoxHide.setChecked(_isHidden);
        checkBoxHide.setOnCheckedChangeListener(_checkListener);

        builder.setView(v);
        // Cancel dismisses without calling `sendResult`, so the target fragment receives nothing.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    private void parseArguments(Bundle args) {
        // A title resource id takes priority over a plain title string. If neither is present, the
        // title stays null.
        if (args.containsKey("title_resid")) {
            _title = getString(args.getInt("title_resid"));
        } else if (args.containsKey("title")) {
            _title = args.getString("title");
        }
        _isHidden = args.getBoolean(HIDDEN);
        _isAttrRequired = args.getBoolean(ATTR_REQUIRED);

        getDataToShow(args);

        _selected = args.getInt("selected_position", -1);
    }

    private void getDataToShow(Bundle args) {
        _fullList = new ArrayList<>();

        if (args.containsKey("string_list")) {
            // The items are copied into a new list, so later changes to `_fullList` do not touch
            // the argument list.
            _fullList.addAll((ArrayList<IValue>) args.get("string_list"));
        }

        if (_fullList != null && args.containsKey(IVALUE_LIST_HIDDEN)) {
            ArrayList<IValue> listToHide = (ArrayList<IValue>) args.get(IVALUE_LIST_HIDDEN);
            for (IValue value : _fullList) {
                // Membership uses `IValue` `contains`/`equals`, so any item equal to one in the
                // hide list is hidden.
                if (!listToHide.contains(value)) {
                    _visibleList.add(value);
                }
            }
        }
    }

    private FilteredListAdapter createAdapter() {
        // The hidden mode shows only `_visibleList`. Otherwise every item is shown.
        if (_isHidden) {
            return new FilteredListAdapter(getActivity(),
                    _visibleList, FilteredListAdapter.ListChoiceMode.SINGLE);
        } else {
            return new FilteredListAdapter(getActivity(),
                    _fullList, FilteredListAdapter.ListChoiceMode.SINGLE);
        }
    }

    AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap sends `RESULT_OK` and closes the dialog, so a choice is final.
            sendResult(position, Activity.RESULT_OK);
            dismiss();
        }
    };

    TextWatcher _searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering runs on the current adapter, and `sendResult` later undoes it through
            // `getSourcePosition`.
            _adapter.getFilter().filter(s.toString());
        }
    };

    CompoundButton.OnCheckedChangeListener _checkListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _isHidden = isChecked;
            // A new adapter replaces _adapter, which search and sendResult use.
            _adapter = createAdapter();
            _listView.setAdapter(_adapter);
        }
    };

    private void sendResult(int itemClicked, int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle args = getArguments();

        // Converts the tapped row in the possibly search-filtered adapter to its index in the
        // adapter's source list.
        int selectedPosition = _adapter.getSourcePosition(itemClicked);

        // map the position in the visible list back to the full list
        if (_isHidden) {
            // In hidden mode, the visible-list item is looked up in the full list by `equals`, and
            // the first match wins. Example: full [A, B, C, D] with B hidden gives visible [A, C,
            // D], so a tap on D maps from 2 to 3.
            IValue value = _visibleList.get(selectedPosition);
            for (int i = 0; i < _fullList.size(); i++) {
                if (_fullList.get(i).equals(value)) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        if (!_isAttrRequired) {
            // When a value is not required, results are shifted up by one. In the example above, 3
            // is sent as 4.
            selectedPosition++;
        }

        if (resultCode == Activity.RESULT_OK) {
            // The position is written into the fragment's own argument bundle, which is then sent
            // whole under "KEY_BUNDLE".
            args.putInt("selected_position", selectedPosition);
        }

        intent.putExtra("KEY_BUNDLE", args);
        // The result is delivered by calling the target's `onActivityResult` directly with the
        // stored request code, not through an activity. It only happens when a target fragment was
        // set.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
