/*
 * Hosts a tabbed ViewPager of fragments built by the subclass, and pairs each page with its own
 * CompositeFilter. initContainerLayout inflates the pager layout, ties the TabLayout to the pager
 * with this activity as tab listener, and jumps to the starting page named in the intent bundle.
 * Filters are created lazily per page index and cached in _filters. The filter, search and notify
 * hooks without an index resolve to the current page and delegate to the abstract versions that
 * take one. Leaving a tab saves its filter, and choosing a tab refreshes the filter UI and options
 * menu, while BasePagerAdapter builds each page's arguments and keeps a position-to-fragment
 * registry that survives state save and restore.
 */
package ru.pelraro.android.optimum.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;

/**
 * The base class for filter activities
 * automatically managing several fragments in tabs
 */
public abstract class BasePagerActivity extends BaseFilterActivity implements TabLayout.OnTabSelectedListener {
    public static final String KEY_STARTING_POSITION = "starting_position";
    /**
     * Per-page filter cache keyed by pager position. The shown code only adds entries, so a page
     * keeps the same filter object once it has one.
     */
    private SparseArray<CompositeFilter> _filters = new SparseArray<>();

    protected ViewPager _viewPager;
    protected BasePagerAdapter _pagerAdapter;

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    protected final void initContainerLayout(final Bundle savedInstanceState, final FrameLayout container) {
        // Inflating with a null root and attachToRoot false gives a detached view, which is then
        // added to the container by hand; that is why the lint warning is suppressed.
        final View content = LayoutInflater.from(this).inflate(R.layout.activity_base_pager, null, false);
        container.addView(content);
        _pagerAdapter = new BasePagerAdapter(getSupportFragmentManager());
        _viewPager = (ViewPager) findViewById(R.id.viewPager);
        _viewPager.setAdapter(_pagerAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(_viewPager);
        // setupWithViewPager installs its own listener that switches pages; this extra listener
        // drives the filter save and refresh logic.
        tabLayout.addOnTabSelectedListener(this);

        final Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
        if (args != null) {
            // getInt returns 0 when the key is absent, so a bundle without a starting position
            // opens the first page.
            final int pagerItem = args.getInt(KEY_STARTING_POSITION);
            _viewPager.setCurrentItem(pagerItem);
        }
    }

    /**
     * Shows the page titles as action bar list navigation instead of tabs
     */
    private void workaroundForAndroid5() {
        // Drop-down rows reuse the view from getView and are forced to black text.
        final ArrayAdapter<String> titlesAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.item_spinner_selected, _pagerAdapter.getPageTitles()) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.BLACK);
                return view;
            }
        };
        getSupportActionBar().setListNavigationCallbacks(titlesAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
                // A list-navigation choice goes through the same page switch and filter refresh as
                // a tab click.
                onTabSelected(itemPosition);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract CompositeFilter createFilter(int item);

    @Override
    protected CompositeFilter createFilter() {
        // Before initContainerLayout has created the pager, page 0 is assumed.
        final int item = _viewPager != null ? _viewPager.getCurrentItem() : 0;
        // The cached filter is reused, so repeated calls for the same page share state; only a
        // cache miss calls the subclass factory.
        CompositeFilter filter = _filters.get(item);
        if (filter == null) {
            filter = createFilter(item);
            _filters.put(item, filter);
        }
        return filter;
    }

    protected int getCurrentItem() {
        return _viewPager.getCurrentItem();
    }

    @Override
    protected boolean isSearchEnabled() {
        // The answer depends on the page shown, so it can change after each tab switch;
        // onTabSelected invalidates the options menu for that reason.
        return isSearchEnableFor(getCurrentItem());
    }

    protected abstract boolean isSearchEnableFor(int i);

    protected Fragment getFragment(final int pos) {
        return _pagerAdapter.getFragment(pos);
    }

    @Override
    protected void notifyFilterChanged(final Bundle filter) {
        // Filter, search and id changes are routed to whichever page the pager currently shows.
        notifyFilterChanged(getCurrentItem(), filter);
    }

    @Override
    protected void notifySearchChanged(final String text) {
        notifySearchChanged(getCurrentItem(), text);
    }

    @Override
    protected void notifySearchById(final int nf) {
        notifySearchById(getCurrentItem(), nf);
    }

    protected abstract void notifyFilterChanged(int item, Bundle filter);

    protected abstract void notifySearchChanged(int item, String text);

    protected abstract void notifySearchById(int item, int id);

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        onTabSelected(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
        onTabUnselected(tab.getPosition());
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

    }

    /**
     * The pager is moved first, so anything the refresh calls resolve through getCurrentItem or
     * createFilter() sees the new page.
     */
    protected void onTabSelected(final int position) {
        _viewPager.setCurrentItem(position);

        updateFilterLayout();
        updateFilterMenuItem();
        invalidateOptionsMenu();
    }

    protected void onTabUnselected(final int position) {
        // The filter of the page being left is created if missing, so there is always something to
        // save. For example, leaving page 2 caches a filter at key 2 even if no filter existed for
        // it yet.
        CompositeFilter filter = _filters.get(position);
        if (filter == null) {
            filter = createFilter(position);
            _filters.put(position, filter);
        }
        // Runs restoreInstance and then saveState on the filter; a null filter is ignored.
        saveAndCloseFilter(filter);
    }

    protected void saveAndCloseFilter(final CompositeFilter filter) {
        if (filter != null) {
            filter.restoreInstance();
            filter.saveState();
        }
    }

    public void reloadFragments() {
        // Pages the adapter has not instantiated have no registry entry and are skipped. Only
        // ProgressFragment pages that are added restart their loader, reusing their current
        // arguments.
        for (int i = 0; i < _pagerAdapter.getCount(); i++) {
            final Fragment f = _pagerAdapter.getFragment(i);
            if (f != null && f.isAdded() && f instanceof ProgressFragment) {
                final ProgressFragment pf = (ProgressFragment) f;
                pf.startLoader(pf.getArguments());
            }
        }
    }

    @Override
    protected Bundle getFilterInstance() {
        // Returns null before the adapter exists, that is, before initContainerLayout has run.
        if (_pagerAdapter == null) {
            return null;
        }
        Bundle instance = null;
        // Merges the bundles of all cached filters into one bundle, in page order. Pages with no
        // filter or a null bundle add nothing, and on a key clash the later page wins: if pages 0
        // and 2 both put "date", page 2's value remains. The result is null when no page
        // contributes.
        for (int i = 0; i < _pagerAdapter.getCount(); i++) {
            Bundle tmp = null;
            final CompositeFilter filter = _filters.get(i);
            tmp = filter == null ? null : filter.getBundle();
            if (tmp != null) {
                if (instance == null) {
                    instance = new Bundle();
                }
                instance.putAll(tmp);
            }
        }
        return instance;
    }

    public abstract int getFragmentCount();

    public abstract String getFragmentTitle(int position);

    public abstract Fragment createFragment(Bundle args, int position);

    protected class BasePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The intent bundle is copied into every page's arguments, ahead of that page's filter
         * bundle.
         */
        private Bundle _args;
        private FragmentManager _fm;

        /**
         * Registry from position to fragment, filled by instantiateItem and restoreState. getItem
         * checks it before building a new fragment.
         */
        private SparseArray<Fragment> _registeredFragments;

        public BasePagerAdapter(final FragmentManager fm) {
            super(fm);
            _fm = fm;
            _args = getIntent().getBundleExtra("KEY_BUNDLE");
            _registeredFragments = new SparseArray<Fragment>();
        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }

        @Override
        public Fragment getItem(final int position) {
            // A fragment already registered for this position is returned as is, so a second one
            // is not created.
            Fragment f = _registeredFragments.get(position);
            if (f == null) {
                // Intent values go in first and the filter bundle second, so a filter key
                // overrides an intent key with the same name.
                final Bundle data = new Bundle();

                if (_args != null) {
                    data.putAll(_args);
                }

                // Calls the subclass factory directly rather than the cached createFilter() path,
                // so this filter is a separate object from the one stored in _filters for the same
                // page.
                final CompositeFilter filter = createFilter(position);
                if (filter != null) {
                    data.putAll(filter.getBundle());
                }

                f = createFragment(data, position);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getFragmentTitle(position);
        }

        public String[] getPageTitles() {
            final String[] titles = new String[getCount()];
            for (int i = 0; i < getCount(); i++) {
                titles[i] = getPageTitle(i).toString();
            }
            return titles;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Fragment registeredFragment = (Fragment) super.instantiateItem(container, position);
            // SparseArray.append replaces an existing entry for the same key, so re-instantiating
            // a page updates the registry.
            _registeredFragments.append(position, registeredFragment);
            return registeredFragment;
        }

        public Fragment getFragment(final int position) {
            return _registeredFragments.get(position);
        }

        private static final String KEY_FRAGMENT = "pager_fragment";

        @Override
        public Parcelable saveState() {
            Parcelable p = super.saveState();
            Bundle bundle = null;
            if (p == null) {
                bundle = new Bundle();
            } else {
                bundle = (Bundle) p;
            }
            // Drops the saved fragment states that FragmentStatePagerAdapter stores under
            // "states". Pages are instead stored below as fragment references through the
            // FragmentManager and re-registered by restoreState.
            bundle.remove("states");
            for (int i = 0; i < _registeredFragments.size(); i++) {
                final Fragment f = _registeredFragments.valueAt(i);
                if (f != null && f.isAdded()) {
                    // The key is the prefix plus the pager position, for example "pager_fragment3"
                    // for position 3. Fragments that are not added are left out.
                    final String key = KEY_FRAGMENT + _registeredFragments.keyAt(i);
                    _fm.putFragment(bundle, key, f);
                }
            }
            return bundle;
        }

        @Override
        public void restoreState(final Parcelable state, final ClassLoader loader) {
            if (state != null && state instanceof Bundle) {
                final Bundle bundle = (Bundle) state;
                for (final String key : bundle.keySet()) {
                    // Only keys written by saveState carry this prefix. The rest of the key is the
                    // position, so "pager_fragment3" registers the restored fragment at index 3.
                    if (key.startsWith(KEY_FRAGMENT)) {
                        final int index = Integer.parseInt(key.substring(KEY_FRAGMENT.length()));
                        final Fragment f = _fm.getFragment(bundle, key);
                        if (f != null) {
                            _registeredFragments.append(index, f);
                        }
                    }
                }
            }
            // The base adapter restores its own state after the registry has been refilled.
            super.restoreState(state, loader);
        }
    }
}
