/*
 * Hosts SendEmailFragment as a single-fragment screen titled with the e-mail subject string, hides
 * the base save button and hands activity results on to the fragment.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.SendEmailFragment;

/**
 * E-mail to a client ("key_client_id", optionally a draft "key_email" to retry). Sending is a menu
 * action of the fragment, so the screen has no save button.
 */
public class SendEmailActivity extends BaseSingleActivity {

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return SendEmailFragment.getInstance(bundle);
	}

	@Override
	protected String getName()
	{
		return getString(R.string.send_email_subject);
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}

	/**
	 * The file picker is started by this activity on the fragment's behalf, so its result is
	 * passed on to the fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees the result first; the current fragment then receives the same
		// request code, result code and data, and with no current fragment the result goes no
		// further.
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getCurrentFragment();
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}
}
