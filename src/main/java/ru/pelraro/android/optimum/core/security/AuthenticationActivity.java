/*
 * Hosts AuthenticationFragment, passing it all the intent extras, and holds the AccountManager
 * response until finish(), where the result set through setAccountAuthenticatorResult or a cancel
 * error is delivered.
 */
package ru.pelraro.android.optimum.core.security;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen of the account authenticator: creates the password of an account or asks for it
 * ({@link AuthenticationFragment}, extras "account_action" and "account_type") and hands the result
 * to the waiting AccountManager call.
 */
public class AuthenticationActivity extends AppCompatActivity {

    private static final String FRAGMENT_TAG = "authentication";

    private AccountAuthenticatorResponse _response;
    private Bundle _result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (_response != null) {
            // Tells the waiting AccountManager call that the request is being handled on screen.
            _response.onRequestContinued();
        }

        // Only on first creation; after recreation the fragment manager restores the fragment
        // under its tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AuthenticationFragment.newInstance(getIntent().getExtras()), FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Sets the result that is sent to the AccountManager when the screen finishes.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        _result = result;
    }

    @Override
    public void finish() {
        if (_response != null) {
            if (_result != null) {
                _response.onResult(_result);
            } else {
                // Leaving without a result, for example by back, reports ERROR_CODE_CANCELED.
                _response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared after answering so a repeated finish() never answers twice.
            _response = null;
        }
        super.finish();
    }
}
