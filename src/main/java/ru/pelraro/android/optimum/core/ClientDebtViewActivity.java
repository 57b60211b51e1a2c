package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.BalanceDocDebtsFragment;

/**
 * Debts of one client ("key_client_id", "key_is_client_debts" in KEY_BUNDLE). Opened before a visit
 * or a document of a client with debts; the save button answers RESULT_OK, which lets the document
 * run go on, while Back answers RESULT_CANCELED.
 */
public class ClientDebtViewActivity extends BaseSingleActivity {

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return BalanceDocDebtsFragment.getInstance(bundle);
	}

	@Override
	protected String getName()
	{
		return getString(R.string.balance_debt_activity);
	}
}
