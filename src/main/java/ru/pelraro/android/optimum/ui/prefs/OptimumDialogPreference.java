/*
 * Base dialog preference that restyles the standard dialog buttons once the dialog has been shown.
 * The positive, negative and neutral buttons each get the same background drawable. Dialogs that
 * are not an AlertDialog are left as they are.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.android.optimum.R;

public abstract class OptimumDialogPreference extends DialogPreference
{
	public OptimumDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void showDialog(Bundle state)
	{
		// Must run first: the dialog returned by getDialog is created here, and its buttons are
		// only available once it has been shown.
		super.showDialog(state);
		
		Dialog dialog = getDialog();
		if (dialog instanceof AlertDialog)
		{
			AlertDialog dlg = (AlertDialog)dialog;
			View view;
			// getButton yields null for a button the dialog does not have, so each of the three is
			// checked separately.
			if ((view = dlg.getButton(AlertDialog.BUTTON_POSITIVE)) != null)
			{
				// setup button image
				view.setBackgroundResource(R.drawable.button_background);
			}
			if ((view = dlg.getButton(AlertDialog.BUTTON_NEGATIVE)) != null)
			{
				// setup button image
				view.setBackgroundResource(R.drawable.button_background);
			}
			if ((view = dlg.getButton(AlertDialog.BUTTON_NEUTRAL)) != null)
			{
				// setup button image
				view.setBackgroundResource(R.drawable.button_background);
			}
		}
	}
}
