/*
 * Plugs the application's own password accounts into AccountManager. Creating an account and
 * confirming credentials both return a bundle holding an intent for AuthenticationActivity with
 * the action, the account kind and the response object, so the platform starts that screen and the
 * screen reports back. Token, property and credential-update requests are refused, and feature
 * queries answer no.
 */
package ru.pelraro.android.optimum.core.security;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;

/**
 * Account authenticator of the application's passwords (accounts "Application" and "Settings"):
 * creating an account and confirming its password are done by {@link AuthenticationActivity}.
 */
public class Authentication extends AbstractAccountAuthenticator {

    private final Context _context;

    public Authentication(Context context) {
        super(context);
        _context = context;
    }

    /**
     * Only the settings account type maps to Settings; any other string, null included, is treated
     * as Application.
     */
    private AuthenticationFragment.AccountType getType(String accountType) {
        return _context.getString(R.string.account_type_settings).equals(accountType)
                ? AuthenticationFragment.AccountType.Settings
                : AuthenticationFragment.AccountType.Application;
    }

    private Bundle createIntentBundle(AccountAuthenticatorResponse response,
                                      AuthenticationFragment.Action action,
                                      AuthenticationFragment.AccountType type) {
        Intent intent = new Intent(_context, AuthenticationActivity.class);
        intent.putExtra(AuthenticationFragment.ACTION, action.name());
        intent.putExtra(AuthenticationFragment.ACCOUNT_TYPE, type.name());
        // The response rides along so the activity can deliver the outcome to the waiting
        // AccountManager call.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of a result tells AccountManager to start that activity for
        // the user.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // Token type, required features and options are ignored; only the account type picks the
        // kind.
        return createIntentBundle(response, AuthenticationFragment.Action.Create, getType(accountType));
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        // The kind comes from the given account's own type.
        return createIntentBundle(response, AuthenticationFragment.Action.Login, getType(account.type));
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties, issuing tokens and updating credentials are not supported and throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        // Answers synchronously that the account has none of the requested features, whatever they
        // are.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
