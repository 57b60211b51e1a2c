/*
 * Shows the product stock as a dual pane: a CatalogFragment on the left, a ProductsListFragment on
 * the right, and a ProductsFilter in the filter panel. Filter changes go to the catalog, which
 * reloads using the filter checker from the provider field. Search text and id lookups go straight
 * to the product list. onResume wires the catalog to the current list as its chooser listener, so
 * choosing a catalog node updates the list. The main-menu callbacks mark this as the Products tab.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.ProductsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.fragments.CatalogFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProductsListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;

/**
 * Products (stock) under the main menu: the catalog tree on the left, the products of the chosen
 * catalog node on the right. The filter (amount, price list, storage...) reloads the catalog,
 * which passes the chosen products on to the list.
 */
public class ProductsListActivity extends BaseDualActivity implements MainMenuFragment.IMainMenuActivity {

	/**
	 * Products of the catalog, narrowed by the MML and attribute filters; no document.
	 */
	private final CatalogFragment.IFilterCheckerProvider _filterCheckerProvider = new CatalogFragment.IFilterCheckerProvider() {
		@Override
		public IProductFilter getFilterChecker(Bundle args) {
			// Builds a new checker from the filter bundle on each call. Null arguments give a
			// composite with no filters added.
			CompositeProductFilter checker = new CompositeProductFilter();
			if (args == null)
				return checker;
			// The MML filter is added only when KEY_MML is true; a missing key counts as false.
			if (args.getBoolean(ProductsFilter.KEY_MML, false))
				checker.add(ProductFilters.mmlFilter(Persons.getAgent()));
			ExpandableFilter.Value attr = (ExpandableFilter.Value) args.getSerializable(ProductsFilter.KEY_ATTR);
			// A firstId of -1 skips the attribute filter. For example, with KEY_MML true and an
			// attribute whose firstId is -1, the checker holds only the MML filter.
			if (attr != null && attr.firstId() != -1)
				checker.add(ProductFilters.attributesFilter(attr.firstId(), attr.secondId(), Persons.getAgent()));
			return checker;
		}

		@Override
		public boolean isPartialView() {
			// Whole-catalog view with no document, so the partial checker below is null.
			return false;
		}

		@Override
		public Document getDocument() {
			return null;
		}

		@Override
		public IProductFilter getFilterPartialChecker() {
			return null;
		}
	};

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
		// The provider is set here for a new catalog; onResume sets it again on a catalog that was
		// kept.
		CatalogFragment catalog = CatalogFragment.getInstance(args);
		catalog.setFilterCheckerProvider(_filterCheckerProvider);
		return catalog;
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
		// After recreation the retained catalog still holds the provider of the old activity.
		if (catalog != null)
			catalog.setFilterCheckerProvider(_filterCheckerProvider);
		// The right fragment is cast to ProductsListFragment. The listener is refreshed on every
		// resume so it points at the list of the current instance.
		if (catalog != null)
			catalog.setChooserListener((ProductsListFragment) getRightFragment());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		CatalogFragment catalog = (CatalogFragment) getLeftFragment();
		// Unlike search, a filter change reloads the catalog rather than the list. The list then
		// changes through the chooser listener.
		catalog.startLoader(bundle);
	}

	@Override
	protected void notifySearchChanged(String text) {
		// Search and id lookup bypass the catalog and act on the list directly.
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
