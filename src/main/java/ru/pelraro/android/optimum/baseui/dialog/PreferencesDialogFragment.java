package ru.pelraro.android.optimum.baseui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

/**
 * Fragment for preferences representation in dialog.
 * You need to override three functions:
 * <ol>
 * <li>{@link #getTitle()} to set dialog title.</li>
 * <li>{@link #createView()} to create view for preferences</li>
 * <li>{@link #save()} to save preferences</li>
 * </ol>
 */
abstract public class PreferencesDialogFragment extends BaseDialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final FragmentActivity activity = getActivity();
		final View container = LayoutInflater.from(activity)
				.inflate(R.layout.baseui_dialog_preferences, null);

		((ViewGroup) container.findViewById(R.id.content)).addView(createView());

		// Both buttons end in sendResult, which dismisses the dialog; OK saves before notifying
		// the target, Cancel reports code 0.
		return new AlertDialog.Builder(activity)
				.setTitle(HtmlUtil.fromHtml(getTitle()))
				.setView(container)
				.setPositiveButton(R.string.baseui_btn_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendResult(DialogInterface.BUTTON_POSITIVE);
					}
				})
				.setNegativeButton(R.string.baseui_btn_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onCancel(dialog);
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancel and the negative button both report result code 0, so save() never runs on these
		// paths.
		sendResult(0);
	}

	/**
	 * Send result and close dialog
	 */
	protected void sendResult(int resultCode)
	{
		setResult(resultCode);
		dismiss();
	}

	/**
	 * Send result without closing dialog
	 */
	protected void setResult(int resultCode)
	{
		// save() runs even when no target fragment is set, so preferences are stored whether or
		// not anyone is notified.
		if (resultCode == DialogInterface.BUTTON_POSITIVE)
			save();

		Fragment targetFragment = getTargetFragment();
		if (targetFragment == null)
			return;

		Intent result = new Intent();
		// The target gets the dialog's own arguments bundle under "KEY_BUNDLE", not a copy built
		// for the result.
		result.putExtra("KEY_BUNDLE", getArguments());
		targetFragment.onActivityResult(getTargetRequestCode(), resultCode, result);
	}

	/**
	 * Get view for preferences representation
	 */
	protected abstract View createView();

	protected abstract String getTitle();

	protected abstract void save();
}
