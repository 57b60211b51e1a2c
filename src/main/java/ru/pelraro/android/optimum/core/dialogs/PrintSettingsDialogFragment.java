/*
 * Asks for a number of copies and, when a list of form types is given, a form type, then reports
 * both to the target fragment. show() creates the dialog with its arguments and target.
 * onCreateDialog reads the arguments into fields, which the picker and spinner listeners then
 * update. OK sends RESULT_OK, while Cancel or any other cancel path goes through onCancel and
 * sends RESULT_CANCELED. sendResult always returns the current picks and dismisses the dialog.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.baseui.view.ClickNumberPickerView;
import ru.pelraro.android.optimum.core.R;

public class PrintSettingsDialogFragment extends BaseDialogFragment {

    private static final int DEFAULT_NUMBER_COPIES = 1;

    public static final String FORM_TYPES_LIST = "form_types_list";
    public static final String SELECTED_FORM_TYPE = "selected_form_type";
    public static final String NUMBER_COPIES = "number_copies";
    private int _numberCopies;
    private int _selectedFormType;
    private List<String> _formTypesList;
    private String _title;

    /**
     * The request code and owner set here are what sendResult uses to deliver the result.
     */
    public static void show(Fragment owner, int requestCode, Bundle params) {
        PrintSettingsDialogFragment dialog = new PrintSettingsDialogFragment();
        dialog.setArguments(params);
        dialog.setTargetFragment(owner, requestCode);
        dialog.show(owner.getFragmentManager(), "PrintSettingsDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initializeFrom(getArguments());
        Context context = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(_title)
                .setView(createView())
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendResult(Activity.RESULT_OK);
                            }
                        })
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling instead of dismissing runs onCancel, so the Cancel
                                // button and the back key report the same way.
                                getDialog().cancel();
                            }
                        });
        return builder.create();
    }

    private void initializeFrom(Bundle args) {
        // A missing title gives an empty one, and a missing copy count gives
        // DEFAULT_NUMBER_COPIES. The form type defaults to -1 and is read only together with the
        // list.
        _title = args.getString("title", "");
        _numberCopies = args.getInt(NUMBER_COPIES, DEFAULT_NUMBER_COPIES);
        if (args.containsKey(FORM_TYPES_LIST)) {
            _formTypesList = args.getStringArrayList(FORM_TYPES_LIST);
            _selectedFormType = args.getInt(SELECTED_FORM_TYPE, -1);
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        // The result still carries the current copy count and form type, but callers are told by
        // RESULT_CANCELED not to use them.
        sendResult(Activity.RESULT_CANCELED);
    }

    private View createView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_print_settings, null);

        ClickNumberPickerView numberCopiesPickerView =
                (ClickNumberPickerView) view.findViewById(R.id.number_copies_picker);
        // At least one copy can be picked; each change is stored at once so sendResult needs no
        // view access.
        numberCopiesPickerView.setMinValue(1);
        numberCopiesPickerView.setPickerValue(_numberCopies);
        numberCopiesPickerView
                .setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
                    @Override
                    public void onValueChange(int value) {
                        _numberCopies = value;
                    }
                });

        // A null or empty list hides the whole form type section, and sendResult then omits
        // SELECTED_FORM_TYPE.
        if (!isFormTypesListEmpty()) {
            Spinner spinner = (Spinner) view.findViewById(R.id.form_types_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, _formTypesList);
            spinner.setAdapter(adapter);
            spinner.setSelection(_selectedFormType);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    _selectedFormType = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            view.findViewById(R.id.form_types).setVisibility(View.GONE);
        }

        return view;
    }

    private void sendResult(int resultCode) {
        if (getTargetFragment() != null) {
            // A new bundle is built here, so the caller's arguments are not returned, only
            // NUMBER_COPIES and possibly SELECTED_FORM_TYPE.
            Bundle args = new Bundle();
            args.putInt(NUMBER_COPIES, _numberCopies);
            if (!isFormTypesListEmpty()) {
                args.putInt(SELECTED_FORM_TYPE, _selectedFormType);
            }
            Intent intent = new Intent().putExtra("KEY_BUNDLE", args);
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    resultCode, intent);
        }
        // Runs even without a target fragment, so the dialog always closes.
        dismiss();
    }

    private boolean isFormTypesListEmpty() {
        return _formTypesList == null || _formTypesList.isEmpty();
    }

}
