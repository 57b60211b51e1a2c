/*
 * getInstance stores the title and the range's min, max and default in the arguments, and
 * onCreateDialog reads them back to build an AlertDialog around the discount field and the maximum
 * checkbox. The value is checked twice: on every edit a toast reports a value outside the range,
 * and OK checks again and sends nothing when it is out of range. A valid value goes straight to
 * the target fragment's onActivityResult under its target request code.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentContentData;
import ru.pelraro.android.optimum.core.databinding.DialogDiscountBinding;
import ru.pelraro.android.optimum.core.util.Toaster;

/**
 * Asks for the document's total discount within a range. The target fragment gets RESULT_OK with
 * "double_value" (the discount) and "is_value_maximum" (the maximum was chosen) in "KEY_BUNDLE".
 */
public class DiscountEditorDialogFragment extends DialogFragment {

	private static final String KEY_TITLE = "title_resid";
	private static final String KEY_MIN = "discount_min";
	private static final String KEY_MAX = "discount_max";
	private static final String KEY_DEF = "discount_def";

	public static DiscountEditorDialogFragment getInstance(int titleId, DocumentContentData.DiscountRange range) {
		DiscountEditorDialogFragment dialog = new DiscountEditorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE, titleId);
		args.putDouble(KEY_MIN, range.min);
		args.putDouble(KEY_MAX, range.max);
		args.putDouble(KEY_DEF, range.def);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final double min = args.getDouble(KEY_MIN);
		final double max = args.getDouble(KEY_MAX);

		final DialogDiscountBinding binding = DialogDiscountBinding.inflate(getActivity().getLayoutInflater());
		final EditText editText = binding.dlgDiscountPercent;
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setText(ToString.money(args.getDouble(KEY_DEF)));

		binding.dlgDiscountSetmax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// In both states the field is refilled with the maximum. When checked it is also
				// disabled and its input type is cleared so no keyboard edits it; when unchecked
				// it becomes editable again, starting from the maximum.
				editText.setText(ToString.money(max));
				editText.setEnabled(!checked);
				editText.setInputType(checked ? 0 : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Text that does not parse counts as 0, so an empty field is out of range whenever
				// min is above 0.
				double value = parse(editText);
				if (value < min || value > max)
					showRangeToast(min, max);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt(KEY_TITLE))
				.setView(binding.getRoot())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						double value = parse(editText);
						if (value < min || value > max) {
							showRangeToast(min, max);
							// AlertDialog buttons dismiss the dialog after onClick, so this
							// returns with the dialog closed and no result sent.
							return;
						}
						// Example with max 15.009: typed 15.00 gives floor(1500.0) = 1500 and
						// floor(1500.9) = 1500, so it is sent as the maximum; 14.99 gives 1499 and
						// is not.
						boolean isMax = binding.dlgDiscountSetmax.isChecked();
						// a typed value equal to the maximum to two decimals counts as the maximum
						if (!isMax && Math.floor(value * 100) == Math.floor(max * 100))
							isMax = true;
						sendResult(value, isMax);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/**
	 * Shared by the watcher and the OK button so both judge the same number; Double.parseDouble
	 * accepts only a dot as the decimal separator.
	 */
	private static double parse(EditText editText) {
		try {
			return Double.parseDouble(editText.getText().toString());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	private void showRangeToast(double min, double max) {
		Toaster.showLongToast(getActivity(),
				getString(R.string.dlg_discount_range, ToString.money(min), ToString.money(max)));
	}

	private void sendResult(double value, boolean isMax) {
		Fragment target = getTargetFragment();
		// Without a target fragment the value is dropped without any message.
		if (target == null)
			return;
		Bundle result = new Bundle();
		result.putDouble("double_value", value);
		result.putBoolean("is_value_maximum", isMax);
		Intent intent = new Intent();
		intent.putExtra("KEY_BUNDLE", result);
		target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
	}
}
