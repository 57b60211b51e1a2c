package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.ProductsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.CatalogFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProductsListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Products (stock) under the main menu: the catalog tree on the left, the products of the chosen
 * catalog node on the right. The filter (amount, price list, storage...) reloads the catalog,
 * which passes the chosen products on to the list.
 */
public class ProductsListActivity extends BaseDualActivity implements MainMenuFragment.IMainMenuActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Products);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new ProductsFilter(this, getActivityBundle());
	}

	@Override
	protected Fragment createFragmentLeft(Bundle args) {
		return CatalogFragment.getInstance(args);
	}

	@Override
	protected Fragment createFragmentRight(Bundle args) {
		return ProductsListFragment.getInstance(args);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The catalog tells the list which products the chosen node holds.
		CatalogFragment catalog = (CatalogFragment) getLeftFragment();
		if (catalog != null)
			catalog.setChooserListener((ProductsListFragment) getRightFragment());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		CatalogFragment catalog = (CatalogFragment) getLeftFragment();
		catalog.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		ProductsListFragment fragment = (ProductsListFragment) getRightFragment();
		fragment.searchQuery(text);
	}

	@Override
	protected void notifySearchById(int id) {
		ProductsListFragment fragment = (ProductsListFragment) getRightFragment();
		fragment.searchById(id);
	}

	@Override
	protected boolean isSearchEnabled() {
		return true;
	}

	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Products;
	}

	@Override
	public boolean canGotoOtherTab() {
		return true;
	}

	@Override
	public boolean isSaveInStack() {
		return false;
	}

	@Override
	protected boolean isMenuEnabled() {
		return true;
	}
}
