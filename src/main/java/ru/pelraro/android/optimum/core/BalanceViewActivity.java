/*
 * Pager screen with two pages, both built from the same args. Page 0 shows
 * BalanceJurPersonsFragment and every other position shows BalanceDocumentsFragment. It has no
 * filter and no search, so the filter and search callbacks have nothing to pass on. The action bar
 * subtitle is set from the intent after the base class has created the screen.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.BalanceDocumentsFragment;
import ru.pelraro.android.optimum.core.fragments.BalanceJurPersonsFragment;

/**
 * Balance of one client (BALANCE_VIEW from the balances list): the balances of its legal persons
 * and its debt documents, for the credit chosen in the list's filter. The client's name comes as
 * KEY_SUBTITLE.
 */
public class BalanceViewActivity extends BasePagerActivity {

	@Override
	protected String getName() {
		return getString(R.string.balance_activity_header);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
	}

	@Override
	protected CompositeFilter createFilter(int item) {
		// No filter is built for any page, which the empty notify methods below match.
		return null;
	}

	@Override
	protected boolean isSearchEnableFor(int i) {
		return false;
	}

	@Override
	protected void notifyFilterChanged(int item, Bundle filter) {
	}

	@Override
	protected void notifySearchChanged(int item, String text) {
	}

	@Override
	protected void notifySearchById(int item, int id) {
	}

	@Override
	public int getFragmentCount() {
		// Must stay in step with getFragmentTitle and createFragment. Both treat every position
		// other than 0 as the debt documents page, so a third page would repeat it.
		return 2;
	}

	@Override
	public String getFragmentTitle(int position) {
		return position == 0
				? getString(R.string.balance_jur_activity)
				: getString(R.string.balance_debt_activity);
	}

	@Override
	public Fragment createFragment(Bundle args, int position) {
		// getInstance receives the pager's args unchanged.
		return position == 0
				? BalanceJurPersonsFragment.getInstance(args)
				: BalanceDocumentsFragment.getInstance(args);
	}
}
