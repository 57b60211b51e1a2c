/*
 * Dialog fragment that lets the user create or unlock a password-protected account of one of two
 * kinds, chosen by string arguments read in onCreate. onCreate decides the action and type, and
 * onCreateView inflates the matching registration or login layout and wires its button. The click
 * listeners check the password through MembershipProvider, then onRegister or onSignIn records the
 * account in AccountManager. Both finish the hosting AuthenticationActivity with RESULT_OK.
 * Creation first shows a warning dialog, and cancelling it closes the activity.
 */
package ru.pelraro.android.optimum.core.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.util.Toaster;

public class AuthenticationFragment extends DialogFragment {

	/**
	 * Argument keys read in onCreate. Both must be present as strings, since their values are
	 * dereferenced without a null check.
	 */
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String ACTION = "account_action";
	
	/**
	 * Request code for the warning dialog, matched again in onActivityResult.
	 */
	public static final int DIALOG_ATTENTION = 1;
	
	public enum Action {
		Create,
		Login
	}
	
	public enum AccountType {
		Settings,
		Application
	}
	
	/**
	 * Set in onCreate and read by every later step, so the other methods assume onCreate has
	 * already run.
	 */
	private AccountType _type = null;
	private Action _action = null;
	
	/**
	 * Only the fields for the inflated layout are assigned; the others stay null.
	 */
	private EditText _editPassword = null;
	private EditText _editPasswordRegister = null;
	private EditText _editPasswordRepeat = null;
	
	/**
	 * Callers supply a bundle holding ACTION and ACCOUNT_TYPE.
	 */
	public static AuthenticationFragment newInstance(Bundle params){
		AuthenticationFragment f = new AuthenticationFragment();
		f.setArguments(params);
		return f;
	}
	
	/**
	 * Runs only after MembershipProvider accepted the password. The account is named after the
	 * type, e.g. Settings. The host must be an AuthenticationActivity, or the cast fails.
	 */
	protected void onSignIn(String password) {
		Logger.info("AuthenticationFragment", "%s signed in", _type.name());
		
		String accountType = getAccountType(_type);
		
		Account account = new Account(_type.name(), accountType);
		AccountManager am = AccountManager.get(getActivity());
		am.setPassword(account, password);
		
		Intent intent = new Intent();
        // A true boolean result tells the account framework that the credentials were confirmed.
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);

        final AuthenticationActivity activity = (AuthenticationActivity)getActivity();
        activity.setAccountAuthenticatorResult(intent.getExtras());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
	}
	
	/**
	 * Adds the account to AccountManager with the plain password and reports its name and type
	 * back through the activity result.
	 */
	protected void onRegister(String password) {
		Logger.info("AuthenticationFragment", "registration completed");
		
		String accountType = getAccountType(_type);
		
		Account account = new Account(_type.name(), accountType);
		AccountManager am = AccountManager.get(getActivity());
		am.addAccountExplicitly(account, password, null);
		
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, _type.name());
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);

        final AuthenticationActivity activity = (AuthenticationActivity)getActivity();
        activity.setAccountAuthenticatorResult(intent.getExtras());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
	}

	/**
	 * Settings maps to its own string resource; every other type shares the general account type
	 * string.
	 */
	private String getAccountType(AccountType type) {
		String accountType = null;
		switch (_type) {
		case Settings:
			accountType = getString(R.string.account_type_settings);
			break;

		default:
			accountType = getString(R.string.account_type);
			break;
		}
		return accountType;
	}
	
	/**
	 * A wrong password shows an error and clears the field so the user types it again.
	 */
	private OnClickListener _listenerLogin = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MembershipProvider provider = MembershipProvider.getInstance(getActivity());
			String password = _editPassword.getText().toString();
			if (provider.validate(_type.name(), password)) {
				onSignIn(password);
			} else {
				Toaster.showLongToast(getActivity(), R.string.account_error_password_invalid);
				_editPassword.setText("");
			}
		}
	};
	
	/**
	 * Checks run in order: non-empty, both fields equal, then name not taken. Any failure shows a
	 * message and keeps the dialog open.
	 */
	private OnClickListener _listenerRegister = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MembershipProvider provider = MembershipProvider.getInstance(getActivity());
			String password = _editPasswordRegister.getText().toString();
			
			if (password.length() == 0) {
				Toaster.showLongToast(getActivity(), R.string.account_error_password_empty);
				return;
			}
			
			String repeat = _editPasswordRepeat.getText().toString();
			if (!password.equals(repeat)) {
				Toaster.showLongToast(getActivity(), R.string.account_error_password);
				return;
			}
			
			try {
				// add returns false when an account with this type name already exists in the
				// provider's file.
				if (provider.add(_type.name(), password)) { 
					onRegister(password);
				} else {
					Toaster.showLongToast(getActivity(), R.string.account_error_user_exist);
				}
			} catch (IOException e) {
				// A storage failure is reported with a message instead of crashing, and no
				// AccountManager account is created.
				Toaster.showLongToast(getActivity(), R.string.account_error_io);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();

		// Matching ignores case, and anything other than Create means Login. So "create" gives
		// Create, while "login" or any other text gives Login.
		String temp = args.getString(ACTION);
		if (temp.equalsIgnoreCase(Action.Create.name())) {
			_action = Action.Create;	
		} else {
			_action = Action.Login;
		}

		temp = args.getString(ACCOUNT_TYPE); 
		// Likewise, only Settings selects the settings type; any other value falls back to
		// Application.
		if (temp.equalsIgnoreCase(AccountType.Settings.name())) {
			_type = AccountType.Settings;	
		} else {
			_type = AccountType.Application;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = null;
		// onCreate always sets _action, so one of the branches always supplies the view.
		if (_action == Action.Create) {
			view = createRegistrationView(inflater, container);
		} else if (_action == Action.Login) {
			view = createLoginView(inflater, container);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only creation shows the warning; the login path goes straight to the password field.
		if (_action == Action.Create) {
			showPayAttentionDialog();
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Declining the warning dialog closes the whole activity, so no account is created.
		if ((resultCode == Activity.RESULT_CANCELED) && (requestCode == DIALOG_ATTENTION)) {
			getActivity().finish();
		}
	}
	
	private View createRegistrationView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_authentication_registration, container, false);

		// The layouts differ by action, so each builder stores only its own edit fields for the
		// listeners.
		_editPasswordRegister = (EditText)view.findViewById(R.id.password1);
		_editPasswordRepeat = (EditText)view.findViewById(R.id.password2);
		
		Button btnRegister = (Button)view.findViewById(R.id.button);
		btnRegister.setOnClickListener(_listenerRegister);
		
	    TextView message = (TextView)view.findViewById(R.id.message);
		String text = null;
		switch (_type) {
		case Settings:
			text = getString(R.string.account_password_settings);
			break;
			
		default:
			text = getString(R.string.account_password_application);
			break;
		}
		message.setText(text);
		
		return view;
	}

	private View createLoginView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_authentication_login, container, false);

		_editPassword = (EditText)view.findViewById(R.id.password);
		
		Button btnLogin = (Button)view.findViewById(R.id.button);
		btnLogin.setOnClickListener(_listenerLogin);
		
	    TextView message = (TextView)view.findViewById(R.id.message);
		String text = null;
		switch (_type) {
		case Settings:
			text = getString(R.string.account_password_settings);
			break;
			
		default:
			text = getString(R.string.account_password_application);
			break;
		}
		message.setText(text);
		
		return view;		
	}
	
    /**
     * The dialog is tied to this fragment and request code so that its result comes back through
     * onActivityResult.
     */
    private void showPayAttentionDialog() {
        Bundle args = new Bundle();
        args.putInt("message_resid", R.string.account_attention);
        DialogsFragment.twoButtonDialog(this, DIALOG_ATTENTION, args);
    }	
	
}
