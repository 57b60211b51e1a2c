/*
 * Account checks for an activity. hasAccount tells whether any account of a type exists, and
 * validate asks the account framework to confirm the credentials of the first one.
 */
package ru.pelraro.android.optimum.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

public class PasswordValidator
{
	public static void validate(final Activity activity, final String accountType)
	{
		// Get account manager
		final AccountManager am = AccountManager.get(activity);
		
		// Locate only accounts for current application
		final Account[] accounts =  am.getAccountsByType(accountType);

		// With no account of this type, nothing is prompted.
		if (accounts != null && accounts.length > 0)
		{
			// getResult blocks, so it runs on a new thread. Any exception it throws, such as from
			// a cancelled prompt, finishes the activity, while a normal return leaves the activity
			// open.
			Thread th = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Account account = accounts[0];

					AccountManagerFuture<Bundle> result = am.confirmCredentials(
						account, null, activity, null, null);
					try
					{
						result.getResult();
					}
					catch (Exception e)
					{
						// Force destroy activity if password is not valid
						if (activity != null)
						{
							activity.finish();
						}
					}
				}
			});
			
			th.start();
		}
	}
	
	public static boolean hasAccount(final Activity activity, final String accountType)
	{
		// Get account manager
		AccountManager am = AccountManager.get(activity);
		
		// Locate only accounts for current application
		Account[] accounts =  am.getAccountsByType(accountType);

		return (accounts != null && accounts.length > 0);
	}
}
