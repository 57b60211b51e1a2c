/*
 * Preference that deletes the app registration after a confirm dialog. Tapping the `regDel` view
 * in its widget layout opens the dialog; OK starts `RegistrationKiller` in the background. That
 * task deletes the registration only when no synchronization is running and returns the message to
 * show for the outcome.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class PreferenceRegistration extends DialogPreference {

	public PreferenceRegistration(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		setWidgetLayoutResource(R.layout.registration);
		setDialogMessage(R.string.qst_delete_registration);
		setNegativeButtonText(R.string.btn_cancel);
		setPositiveButtonText(R.string.btn_ok);
	}

	/**
	 * Result pair: `first` is whether the registration was deleted, `second` is whether a
	 * synchronization was running.
	 */
	public static class RegistrationKiller
		extends SettingsAsyncTaskWrapper<Pair<Boolean, Boolean>> {

		public RegistrationKiller() {
			
			super(OptimumApplication.app().getString(R.string.MSG_DELETING_REGISTRATION));
		}

		@Override
		protected Pair<Boolean, Boolean> processing() {
			
			boolean isKilled = false;
			boolean isSyncStarted = false;
			
			// Deletion is skipped while a synchronization is running.
			if (!OptimumApplication.app().isSynchronizationStarted()) {
				isKilled = OptimumApplication.app().killRegistration();
			} else {
				isSyncStarted = true;
			}
			
			return new Pair<Boolean, Boolean>(isKilled, isSyncStarted);
		}

		@Override
		protected String postProcessing(Pair<Boolean, Boolean> result) {
			
			int message;
			
			// A running synchronization takes precedence over the deletion result in the message.
			if (result.second) {
				message = R.string.MSG_DELETE_REGISTRATION_SYNC_EXCEPTION;
			} else {
				message = result.first ? 
						R.string.MSG_DELETE_REGISTRATION_TRUE :
						R.string.MSG_DELETE_REGISTRATION_FALSE;
			}
			
            return OptimumApplication.app().getString(message);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			new RegistrationKiller().execute();
				
			break;

		case DialogInterface.BUTTON_NEGATIVE:

			getDialog().cancel();

			break;
		}

		// The superclass handler still runs for both buttons.
		super.onClick(dialog, which);
	}

	@Override
	protected void onBindView(View view) {
		View vUnreg = view.findViewById(R.id.regDel);
		if (vUnreg != null) {
			vUnreg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a click on the `regDel` view opens the confirm dialog.
					showDialog(new Bundle());
				}
			});
		}

		super.onBindView(view);
	}

}
