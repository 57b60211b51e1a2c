/*
 * Shows a single-choice dialog listing the unit names passed in the arguments, with a search box
 * that filters the list when there are enough entries. onCreateDialog first parses the arguments
 * into _list and _selected, then builds a FilteredListAdapter over _list and wires up the click
 * listener and the search watcher. A click stores the row's source index in _selected. Each of the
 * three buttons writes _selected back into the original arguments bundle and passes it to the
 * target fragment's onActivityResult. Only the result code differs between the buttons.
 */
package ru.pelraro.android.optimum.core.fragments;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.filter.FilteredListAdapter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

/**
 * Фрагмент-диалог для выбора единиц измерения.
 * Отображается в виде списка, в поле поиска можно задать строку для фильтрации.
 */

public class ChooseUnitsDialogFragment extends DialogFragment {
    /**
     * Unit names wrapped as values; rebuilt from the arguments each time onCreateDialog runs.
     */
    private ArrayList<IValue> _list;
    private FilteredListAdapter _adapter;
    /**
     * Index into the unfiltered _list, not into the displayed rows; it is -1 when the arguments
     * carry no default.
     */
    private int _selected;

    /**
     * Threshold for showing the search field: 9 units hide it and 10 show it.
     */
    private final int MIN_ITEMS_FOR_SEARCH = 10;

    /**
     * The bundle should carry "string_array" and "selected_position", which parseArguments reads.
     */
    public static ChooseUnitsDialogFragment newInstance(Bundle args) {
        ChooseUnitsDialogFragment dialog = new ChooseUnitsDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parseArguments(getArguments());

        // Must follow parseArguments, because _list is created there.
        _adapter = new FilteredListAdapter(getActivity(), _list, FilteredListAdapter.ListChoiceMode.SINGLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.item_unit_activity_header));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_choice, null);

        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setAdapter(_adapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // No filter is applied yet at this point, so the source index from the arguments equals
        // the displayed row.
        list.setItemChecked(_selected, true);
        list.setOnItemClickListener(_itemClickListener);

        EditText search = (EditText) root.findViewById(R.id.search);
        // Counted before any filtering, so this is the number of units passed in.
        if (_adapter.getCount() >= MIN_ITEMS_FOR_SEARCH) {
            search.setVisibility(View.VISIBLE);
            search.addTextChangedListener(_searchWatcher);
        }
        else {
            search.setVisibility(View.GONE);
        }

        builder.setView(root);
        createButtons(builder);

        return builder.create();
    }

    AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position counts filtered rows, so it is translated to the source index; for
            // example, the second visible row after filtering may map to index 7.
            _selected = _adapter.getSourcePosition(position);
        }
    };

    /**
     * All three buttons go through sendResult, and the target tells them apart by result code;
     * RESULT_FIRST_USER marks the apply-for-all choice.
     */
    private void createButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult(Activity.RESULT_OK);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });
        builder.setNeutralButton(R.string.btn_units_apply_for_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult(Activity.RESULT_FIRST_USER);
            }
        });
    }

    TextWatcher _searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the shown rows follow the current search text.
            _adapter.getFilter().filter(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    // arguments

    private void parseArguments(Bundle arguments) {
        _list = new ArrayList<>();
        // Each name gets the same id 0, so a unit is identified only by its position in the list.
        if (arguments.containsKey("string_array")) { // список единиц измерения
            for (String s : arguments.getStringArray("string_array")) {
                _list.add(new EnumerableValue(0, s));
            }
        }
        // выбранная по умолчанию единица измерения
        _selected = arguments.getInt("selected_position", -1);
    }

    // sending result

    private void sendResult(int resultCode) {

        // With no target fragment, the choice is dropped.
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        // Reuses the caller's bundle, so the unit list and any other keys travel back along with
        // the updated selected_position.
        Bundle bundle = getArguments();
        bundle.putInt("selected_position", _selected);
        i.putExtra("KEY_BUNDLE", bundle);

        getTargetFragment().onActivityResult(
                getTargetRequestCode(), resultCode, i);
    }
}
