/*
 * Gates each resumed activity behind a password check before the working day is opened. The static
 * _passwordConfirmed flag is shared by all activities and is set from outside through
 * setPasswordConfirmed. Until that flag is true, onResume shows a login dialog or starts account
 * validation, and in those cases it returns before DayManager.openDay. Otherwise the day is
 * opened.
 */
package ru.pelraro.android.optimum.core.states;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.core.SessionsListActivity;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.password.LoginFragment;
import ru.pelraro.android.optimum.core.security.PasswordValidator;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Authentication manager.
 */
public class AuthenticationManager extends BaseActivityExtension
{
	private final static String TAG_LOGIN_DIALOG = "LoginDialog";
	
	/**
	 * Setting true also stores 0 in the PasswordRequired option, so that option no longer forces
	 * the check on a later resume. Setting false leaves the option unchanged.
	 */
	public static void setPasswordConfirmed(boolean flag)
	{
		_passwordConfirmed = flag;
		if (flag)
		{
			Options.getInstance().set("PasswordRequired", 0);
		}
	}
	
	@Override
	public void onResume(BaseActivity activity)
	{
		super.onResume(activity);
		
		// These three screens skip both the password check and opening the day.
		if ((activity instanceof SessionsListActivity)
				|| (activity instanceof SessionMessagesListActivity)
				|| (activity instanceof RegistrationActivity))
		{
			return;
		}
		
		FragmentManager fm = activity.getSupportFragmentManager();
		
		// The tag lookup stops a second login dialog from stacking on one already shown, for
		// example when the activity resumes while the dialog is still open.
		if (!_passwordConfirmed && fm.findFragmentByTag(TAG_LOGIN_DIALOG) == null)
		{
			// The check runs when the PrimarySyncIncomplete option does not exist, or when it
			// exists but PasswordRequired has been set to 1.
			if (!Options.getInstance().isExists("PrimarySyncIncomplete") ||
					Options.getInstance().get("PasswordRequired", 0) == 1)
			{
				if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_PASSWORD_ENABLED))
				{
					LoginFragment.newInstance().show(
							activity.getSupportFragmentManager(), TAG_LOGIN_DIALOG);
					return;
				}
				// When validation starts through an existing account, opening the day is skipped.
				// With no such account, control falls through to openDay.
				if (validatePassword(activity))
				{
					return;
				}
			}
		}
		DayManager.getInstance().openDay(activity);
	}
	
	private boolean validatePassword(Activity activity)
	{
		if (PasswordValidator.hasAccount(activity, activity.getString(R.string.account_type)))
		{
			PasswordValidator.validate(activity, activity.getString(R.string.account_type));
			return true;
		}
		return false;
	}
	
	/**
	 * Because the field is static, one confirmation covers every activity. Because it is volatile,
	 * a write from any thread is seen by the next onResume.
	 */
	private static volatile boolean _passwordConfirmed;
}
