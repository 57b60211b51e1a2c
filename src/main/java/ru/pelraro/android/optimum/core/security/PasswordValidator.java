/*
 * Checks through AccountManager whether an account of a given type exists and, if so, asks the
 * framework to reconfirm that account's credentials.
 */
package ru.pelraro.android.optimum.core.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

public class PasswordValidator {
	
	public static void validate(final Activity activity, final String accountType){		
		final AccountManager manager = AccountManager.get(activity);
		final Account[] accounts = manager.getAccountsByType(accountType);
		if (accounts != null && accounts.length > 0) {
			(new Thread(new Runnable() {
				public void run() {
					final Account account = accounts[0];
					// getResult blocks until confirmation ends, so it runs off the calling thread.
					// Any exception, such as the user cancelling, finishes the activity.
					final AccountManagerFuture<Bundle> future = manager.confirmCredentials(account, null, activity, null, null);					
					try {
						future.getResult();
					} catch (Exception e) {						
					    if (activity != null) {
					    	activity.finish();
					    }
					}
				}
			})).start();
		}		
	}
	
	/**
	 * A null account array and an empty one both count as no account.
	 */
	public static boolean hasAccount(Activity activity, final String accountType){		
		final AccountManager accManager = AccountManager.get(activity);
		final Account[] accounts = accManager.getAccountsByType(accountType);
		return (accounts != null && accounts.length > 0);
	}	
}
