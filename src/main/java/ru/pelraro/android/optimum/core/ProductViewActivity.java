/*
 * Shows one product as a three-page pager of properties, sales history and units, each a fragment
 * built from the same arguments. The title is the Products tab title and the subtitle is the
 * product name from the intent. Only the history page gets a filter, a LastSalesFilter over the
 * activity bundle, and a filter change restarts the loader of the page it belongs to. Search is
 * off on every page, so the search callbacks do nothing.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.LastSalesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ProductHistoryViewFragment;
import ru.pelraro.android.optimum.core.fragments.ProductUnitsViewFragment;
import ru.pelraro.android.optimum.core.fragments.ProductViewFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * One product (PRODUCT_VIEW from the products list, a document's lines and the top products
 * card): its properties, its sales history and its units. KEY_BUNDLE holds "key_dictid",
 * "key_id" and, from a document, "key_document_type" and "key_client_id"; the product name comes
 * as KEY_SUBTITLE.
 */
public class ProductViewActivity extends BasePagerActivity {

	/**
	 * Page positions used by createFilter, getFragmentTitle and createFragment. The units page has
	 * no constant; it is reached through the default branch at position 2.
	 */
	private static final int TAB_PROPERTIES = 0;
	private static final int TAB_HISTORY = 1;

	@Override
	protected String getName() {
		return Services.getTabsManager().getTabTitle(TabType.Products);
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
		// Only the sales history has a filter: sales document type and client.
		return item == TAB_HISTORY ? new LastSalesFilter(this, getActivityBundle()) : null;
	}

	@Override
	protected boolean isSearchEnableFor(int i) {
		return false;
	}

	@Override
	protected void notifyFilterChanged(int item, Bundle filter) {
		// getFragment may give null for a page that has no fragment; in that case the filter
		// change is dropped.
		ProgressFragment fragment = (ProgressFragment) getFragment(item);
		if (fragment != null)
			fragment.startLoader(filter);
	}

	@Override
	protected void notifySearchChanged(int item, String text) {
	}

	@Override
	protected void notifySearchById(int item, int id) {
	}

	@Override
	public int getFragmentCount() {
		// The count must stay in step with the switches below, which treat every position other
		// than 0 or 1 as the units page.
		return 3;
	}

	@Override
	public String getFragmentTitle(int position) {
		// Any position other than 0 or 1 falls to the units title, matching createFragment.
		switch (position) {
			case TAB_PROPERTIES:
				return getString(R.string.product_view_tab_properties);
			case TAB_HISTORY:
				return getString(R.string.product_view_tab_history);
			default:
				return getString(R.string.product_view_tab_units);
		}
	}

	@Override
	public Fragment createFragment(Bundle args, int position) {
		switch (position) {
			case TAB_PROPERTIES:
				return ProductViewFragment.getInstance(args);
			case TAB_HISTORY:
				return ProductHistoryViewFragment.getInstance(args);
			default:
				return ProductUnitsViewFragment.getInstance(args);
		}
	}
}
