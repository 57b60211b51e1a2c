/*
 * Shows a dialog for choosing a visit grade from a spinner and typing a comment, with both preset
 * from the arguments bundle. When OK or Cancel is pressed, sendResult writes the current comment
 * and the chosen grade's id back into that same arguments bundle. It then hands the bundle to the
 * target fragment's onActivityResult under the "KEY_BUNDLE" extra. Only the result code tells the
 * target which button was pressed.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Routes;

public class RelatedVisitRateDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key for the chosen grade's id; it is read at creation to preselect the spinner and
     * written back by sendResult.
     */
    public static final String RATE_ATTRVALUE_ID = "rate_attrvalue_id";
    /**
     * Bundle key for the comment text, following the same round trip as the grade id.
     */
    public static final String COMMENT = "comment";

    private Spinner _spinnerRate;
    private EditText _editComment;
    /**
     * Backs the spinner, so a spinner position is also an index into this list; sendResult relies
     * on that to turn the selection into an id.
     */
    private ArrayList<AttributeValue> _items;

    /**
     * The given bundle is kept as the arguments and later reused as the result container, so any
     * extra keys the caller put in come back to it.
     */
    public static RelatedVisitRateDialogFragment getInstance(Bundle arguments) {
        RelatedVisitRateDialogFragment fragment = new RelatedVisitRateDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        String comment = args.getString(COMMENT, "");
        // A missing id gives -1, which leaves the first grade selected unless some grade has that
        // id.
        int rateId = args.getInt(RATE_ATTRVALUE_ID, -1);

        _items = Routes.getVisitGrades();
        // Example: with ids [3, 5, 7] and rateId 5, the index becomes 1; with no match it stays 0.
        // The loop has no break, so with duplicate ids the last match wins.
        int selectedIndex = 0;
        for (int i = 0; i < _items.size(); ++i) {
            if (_items.get(i).id() == rateId) {
                selectedIndex = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.correctness_activity_header);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_visit_rate, null);

        _editComment = (EditText) view.findViewById(R.id.comment);
        // The filter is installed before setText, so a longer preset comment is also cut to 250
        // characters.
        _editComment.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(250)
        });
        _editComment.setText(comment);

        _spinnerRate = (Spinner) view.findViewById(R.id.spinner_rate);
        // ArrayAdapter shows each AttributeValue through its toString.
        SpinnerAdapter adapter = new ArrayAdapter<AttributeValue>(getActivity(),
                android.R.layout.simple_spinner_item, _items);
        ((ArrayAdapter) adapter).setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        _spinnerRate.setAdapter(adapter);
        _spinnerRate.setSelection(selectedIndex);

        builder.setView(view);
        // Both buttons go through sendResult, so the bundle is updated even on cancel; only the
        // result code differs.
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult(Activity.RESULT_OK);
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        return builder.create();
    }

    /**
     * Without a target fragment nothing is delivered. The values are written into the arguments
     * bundle itself, not a copy.
     */
    protected void sendResult(int resultCode) {
        Fragment target = getTargetFragment();
        if (target == null) {
            return;
        }

        Intent i = new Intent();

        Bundle args = getArguments();
        args.putString(COMMENT, _editComment.getText().toString());
        int selected  = _spinnerRate.getSelectedItemPosition();
        // The position maps straight into _items because the adapter was built on the same list.
        args.putInt(RATE_ATTRVALUE_ID, _items.get(selected).id());

        i.putExtra("KEY_BUNDLE", args);

        // The target is called directly with the request code given to setTargetFragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
