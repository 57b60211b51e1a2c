/*
 * Password screen used by the Android account framework to create or unlock one of two local
 * accounts, Application or Settings. onCreate reads the ACTION and ACCOUNT_TYPE extras, then shows
 * either the registration layout with an introductory dialog or the login layout. Both buttons
 * check the typed password through MembershipProvider, using the account type name as the user
 * name. On success the matching account is written to AccountManager, and the result bundle is
 * handed back through setAccountAuthenticatorResult before the activity finishes.
 */
package ru.pelraro.android.optimum.security;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class AuthenticationActivity extends AccountAuthenticatorActivity 
{
	public enum AccountType
	{
		Settings,
		Application
	}
	
	public enum Action
	{
		Create,
		Login,
	}
	
	public static final int DIALOG_ATTENTION = 1;
	/**
	 * Intent extra keys. Their values are matched case-insensitively against the Action and
	 * AccountType constant names.
	 */
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String ACTION = "account_action";
	
	private AccountType _type = null;
	private Action _action = null;

	private View.OnClickListener _listenerLogin = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MembershipProvider mp = MembershipProvider.getInstance();
			EditText edit = (EditText)findViewById(R.id.password); 
			
			String password = edit.getText().toString();
			
			// On a wrong password the activity only shows a toast and clears the field; it stays
			// open for another try.
			if (mp.validate(_type.name(), password))
			{
				signedin(password);
			}
			else
			{
				Toaster.showLongToast(AuthenticationActivity.this,
						R.string.account_error_password_invalid);
				edit.setText("");
			}
		}		
	};
	
	private View.OnClickListener _listenerRegister = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MembershipProvider mp = MembershipProvider.getInstance();
			EditText edit1 = (EditText)findViewById(R.id.password1);
			EditText edit2 = (EditText)findViewById(R.id.password2);
			
			String password = edit1.getText().toString();
			
			// Checks run in order: empty first password, then mismatch with the confirmation, then
			// the store. Only the last check may write anything.
			if (password.length() == 0)
			{
				Toaster.showLongToast(AuthenticationActivity.this,
						R.string.account_error_password_empty);
			}
			else
			{
				if (!password.equals(edit2.getText().toString()))
				{
					Toaster.showLongToast(AuthenticationActivity.this,
							R.string.account_error_password);
				}
				else
				{
					try
					{
						// add returns false when the type name is already registered, e.g. a
						// second Application account, and throws when the file cannot be written.
						if (mp.add(_type.name(), password))
						{
							registered(password);
						}
						else
						{
							Toaster.showLongToast(AuthenticationActivity.this,
									R.string.account_error_user_exist);
						}
					}
					catch (IOException e)
					{
						Toaster.showLongToast(AuthenticationActivity.this,
								R.string.account_error_io);
					}
				}
			}
		}		
	};

	protected void signedin(String password)
	{
		Logger.info("AuthenticationActivity","%s signed in", _type.name());

		// Add password here
		String authTokenType = getAccountType(_type);
		// The account name is the type name, e.g. "Settings", and its type is the string resource
		// chosen by getAccountType.
		Account account = new Account(_type.name(), authTokenType);
		
		// Account manager will work with bundle it is required to preserve any
		// additional information assosiated with the account
		AccountManager am = AccountManager.get(this);
		am.setPassword(account, password);
		
		Intent result = new Intent();
		// KEY_BOOLEAN_RESULT set to true is the answer a credential confirmation expects. Passing
		// it to setAccountAuthenticatorResult delivers it to the waiting AccountManager caller.
		result.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
		
		this.setAccountAuthenticatorResult(result.getExtras());
		this.setResult(RESULT_OK, result);
		
		finish();
		
	}
	
	/**
	 * Get account type string value from enumeration value.
	 */
	private String getAccountType(AccountType type)
	{
		// Returns the account type string for the current _type; each enum value has its own
		// string resource.
		String typeString = null;
		switch (_type)
		{
		case Application:
			typeString = getString(R.string.account_type);
			break;
		case Settings:
			typeString = getString(R.string.account_type_settings);
			break;
		}
		return typeString;
	}
	
	protected void registered(String password)
	{
		Logger.info("AuthenticationActivity","registration completed");

		// Here user is registered to Android accounts
		// provide login information throuch super class 
		String authTokenType = getAccountType(_type);
		Account account = new Account(_type.name(), authTokenType);
		
		// Account manager will work with bundle it is required to preserve any
		// additional information assosiated with the account
		AccountManager am = AccountManager.get(this);		
		// Creates the account with the password. The name and type returned below are the keys an
		// add-account request expects.
		am.addAccountExplicitly(account, password, null);
		
		Intent result = new Intent();
	    result.putExtra(AccountManager.KEY_ACCOUNT_NAME, _type.name());
	    result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, authTokenType);
	    this.setAccountAuthenticatorResult(result.getExtras());
	    this.setResult(RESULT_OK, result);
	    
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		OptimumApplication app = OptimumApplication.app();
		// The dialog theme is applied before super.onCreate so it is in effect when the layout is
		// inflated.
		this.setTheme(app.getCurrentDialogTheme());
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		String actionStr = intent.getStringExtra(ACTION);
		// Any action other than Create, ignoring case, opens the login screen.
		if (actionStr.equalsIgnoreCase(Action.Create.name()))
			_action = Action.Create;
		else
			_action = Action.Login; 
		
		String type = intent.getStringExtra(ACCOUNT_TYPE);
		// Likewise, any type other than Settings selects the Application account.
		if (type.equalsIgnoreCase(AccountType.Settings.name()))
			_type = AccountType.Settings;
		else
			_type = AccountType.Application;
		
		if (_action == Action.Create)
		{
			prepareCreate();
		}
		else if (_action == Action.Login)
		{
			prepareLogin();
		}
	}
	
	private void prepareCreate()
	{
		// Setup layouts
		setContentView(R.layout.account_registeration);
		
		Button btn = (Button)findViewById(R.id.button);
		btn.setOnClickListener(_listenerRegister);
		
		TextView msg = (TextView)findViewById(R.id.message);
		
		String msgText = null;
		switch (_type)
		{
		case Application:
			msgText = getString(R.string.account_password_application);
			break;
		case Settings:
			msgText = getString(R.string.account_password_settings);
			break;
		}
		
		msg.setText(msgText);
		
		// Show simple dialog to introduce aim of authentication
		// and force user to create password
		showDialog(DIALOG_ATTENTION);		
	}
	
	private void prepareLogin()
	{
		setContentView(R.layout.account_login);
		Button btn = (Button)findViewById(R.id.button);
		btn.setOnClickListener(_listenerLogin);
		
		TextView msg = (TextView)findViewById(R.id.message);

		String msgText = null;
		switch (_type)
		{
		case Application:
			msgText = getString(R.string.account_password_application);
			break;
		case Settings:
			msgText = getString(R.string.account_password_settings);
			break;
		}
		
		msg.setText(msgText);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch (id)
		{
		// Two-button message box whose only non-null callback finishes the activity.
		case DIALOG_ATTENTION:
			String msg = getString(R.string.account_attention);
			
			dialog = Dialogs.createCommonTwoButtonsMsgBox(this,
					msg,
					getString(R.string.btn_ok),
					getString(R.string.btn_cancel),
					null,
					new ISimpleCallback()
					{
						@Override
						public void callback() 
						{
							finish();		
						}				
					});	
			break;
		default:
			// Unknown ids fall back to the framework's handling.
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
}
