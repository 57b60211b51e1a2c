/*
 * Shows a modal dialog for choosing a number of copies and, when a list of form types is supplied,
 * one of those types, then reports the choice to a target fragment. show() passes the caller's
 * Bundle as arguments and sets the target. onCreateDialog copies the arguments into fields and
 * builds a view whose listeners keep those fields current. Both OK and Cancel end in sendResult,
 * which returns the fields through onActivityResult under the "KEY_BUNDLE" extra.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ClickNumberPickerView;

public class PrintSettingsDialogFragment extends DialogFragment {

	/**
	 * NUMBER_COPIES and SELECTED_FORM_TYPE are read from the arguments and written back into the
	 * result bundle under the same names. FORM_TYPES_LIST is only read.
	 */
	public static final String NUMBER_COPIES = "number_copies";
	public static final String FORM_TYPES_LIST = "form_types_list";
	public static final String SELECTED_FORM_TYPE = "selected_form_type";
	/**
	 * Used when the copy count argument is absent, and also passed to the picker as its minimum
	 * value.
	 */
	private static final int DEFAULT_NUMBER_COPIES = 1;
	
	private String _title;
	private int _numberCopies;
	private List<String> _formTypesList;
	private int _selectedFormType;

	/**
	 * requestCode comes back unchanged as the first argument of the parent's onActivityResult, so
	 * the parent can tell this dialog's result from others.
	 */
	public static void show(Fragment parentFragment, int requestCode, Bundle arguments) {
		PrintSettingsDialogFragment _this = new PrintSettingsDialogFragment();
		_this.setArguments(arguments);
		_this.setTargetFragment(parentFragment, requestCode);
		_this.show(parentFragment.getFragmentManager(),
				PrintSettingsDialogFragment.class.getSimpleName());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fields are refilled from the arguments each time the dialog is built, so a recreated
		// dialog starts again from the values that were passed in.
		initializeFrom(getArguments());

		Context context = getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(_title)
			.setView(createView())
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlgInterface, int which) {
					sendResult(Activity.RESULT_OK);
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlgInterface, int which) {
					// Cancelling, rather than dismissing, goes through onCancel, so the Cancel
					// button reports RESULT_CANCELED just as a back press does.
					getDialog().cancel();
				}
			});
		return builder.create();
	}

	private void initializeFrom(Bundle args) {
		_title = args.getString("title", "");
		_numberCopies = args.getInt(NUMBER_COPIES, DEFAULT_NUMBER_COPIES);

		// Without a form-type list, _formTypesList stays null. That hides the spinner and leaves
		// SELECTED_FORM_TYPE out of the result.
		if (args.containsKey(FORM_TYPES_LIST)) {
			_formTypesList = args.getStringArrayList(FORM_TYPES_LIST);
			_selectedFormType = args.getInt(SELECTED_FORM_TYPE, -1);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		sendResult(Activity.RESULT_CANCELED);
	}

	private View createView() {
		View result = getActivity().getLayoutInflater().inflate(R.layout.dialog_print_settings, null);

		ClickNumberPickerView numberPicker = (ClickNumberPickerView) result.findViewById(R.id.number_copies_picker);
		numberPicker.setMinValue(DEFAULT_NUMBER_COPIES);
		// Each picker change is written straight into _numberCopies, so the count sent back is the
		// last one shown, even on cancel.
		numberPicker.setPickerValue(_numberCopies);
		numberPicker.setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
			@Override
			public void onValueChange(int newValue) {
				_numberCopies = newValue;
			}
		});

		if (! isFormTypesListEmpty()) {
			Spinner formTypesSpinner = (Spinner) result.findViewById(R.id.form_types_spinner);
			formTypesSpinner.setAdapter(new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_dropdown_item, _formTypesList));
			formTypesSpinner.setSelection(_selectedFormType);
			formTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					_selectedFormType = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// nothing to do
				}
			});
		} else {
			result.findViewById(R.id.form_types).setVisibility(View.GONE);
		}

		return result;
	}

	/**
	 * Both result codes carry the current copy count, and the form type is added only when a
	 * non-empty list was given. With no target fragment nothing is reported, but the dialog is
	 * still dismissed.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() != null) {
			Bundle outBundle = new Bundle();
			outBundle.putInt(NUMBER_COPIES, _numberCopies);
			if (! isFormTypesListEmpty()) {
				outBundle.putInt(SELECTED_FORM_TYPE, _selectedFormType);
			}

			Intent requestIntent = new Intent().putExtra("KEY_BUNDLE", outBundle);
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					resultCode, requestIntent);
		}
		this.dismiss();
	}

	private boolean isFormTypesListEmpty() {
		return _formTypesList == null || _formTypesList.isEmpty();
	}
}
