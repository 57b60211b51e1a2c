/*
 * Shows a tabbed ViewPager with one fragment page per position and a CompositeFilter kept per
 * position. The adapter builds each page's fragment from the intent bundle merged with that
 * position's filter bundle. It also records instantiated fragments by position so the activity can
 * reach them, and saves and restores them itself. Filter, search and id-search notifications from
 * the base class go to the current page through abstract methods that take a position. Changing
 * tabs saves the old page's filter and clears search, then refreshes the filter layout and menu
 * for the new page.
 */
package ru.pelraro.android.optimum.baseui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;

public abstract class BasePagerActivity extends BaseFilterActivity implements
        TabLayout.OnTabSelectedListener {

    public static final String KEY_STARTING_POSITION = "starting_position";
    /**
     * Lazily filled cache keyed by page position; createFilter() fills it, and onTabUnselected and
     * getFilterInstance read it.
     */
    private SparseArray<CompositeFilter> _filters = new SparseArray<>();
    protected BasePagerAdapter _pagerAdapter;

    protected ViewPager _viewPager;

    public abstract Fragment createFragment(Bundle args, int position);

    @Override
    protected final void initContainerLayout(Bundle savedInstanceState, FrameLayout container) {
        LayoutInflater inflater = LayoutInflater.from(this);
        container.addView(inflater.inflate(R.layout.baseui_activity_base_pager, null, false));

        // The adapter reads the intent's bundle extra in its constructor and holds it for building
        // every page.
        _pagerAdapter = new BasePagerAdapter(getSupportFragmentManager());

        _viewPager = findViewById(R.id.viewPager);

        _viewPager.setAdapter(_pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        // Tabs are created from the adapter's page titles; the listener is added afterwards and
        // receives later tab changes.
        tabLayout.setupWithViewPager(_viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // The extra is optional; when the bundle lacks the key, getInt returns 0, the first page.
        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        if (bundle != null) {
            int startingItem = bundle.getInt(KEY_STARTING_POSITION);
            _viewPager.setCurrentItem(startingItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /** {@inheritDoc} */
    @Override
    protected CompositeFilter createFilter() {
        // Falls back to page 0 while the pager is not yet created.
        int index = _viewPager != null ? _viewPager.getCurrentItem() : 0;

        // Example: the first call on page 2 creates the filter and caches it; later calls for page
        // 2 return that same instance.
        CompositeFilter result = _filters.get(index);
        if (result == null) {
            result = createFilter(index);
            _filters.put(index, result);
        }

        return result;
    }

    protected abstract CompositeFilter createFilter(int position);

    /**
     * Unlike createFilter, there is no null check, so this needs initContainerLayout to have run.
     */
    protected int getCurrentItem() {
        return _viewPager.getCurrentItem();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isSearchEnabled() {
        return isSearchEnableFor(getCurrentItem());
    }

    /**
     * Returns null for a position whose fragment has not been instantiated.
     */
    protected Fragment getFragment(int position) {
        return _pagerAdapter.getFragment(position);
    }

    protected abstract boolean isSearchEnableFor(int position);

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected void notifyFilterChanged(Bundle args) {
        notifyFilterChanged(getCurrentItem(), args);
    }

    protected abstract void notifyFilterChanged(int position, Bundle args);

    @Override
    protected void notifySearchChanged(String keyword) {
        notifySearchChanged(getCurrentItem(), keyword);
    }

    protected abstract void notifySearchChanged(int index, String keyword);

    @Override
    protected void notifySearchById(int id) {
        notifySearchById(getCurrentItem(), id);
    }

    protected abstract void notifySearchById(int index, int id);

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onTabSelected(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        onTabUnselected(tab.getPosition());
    }

    /** {@inheritDoc} */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The page is switched first so that createFilter and isSearchEnabled, which read the current
     * item, see the new position during the refresh.
     */
    protected void onTabSelected(int position) {
        _viewPager.setCurrentItem(position);
        updateFilterLayout();
        updateFilterMenuItem();
        invalidateOptionsMenu();
    }

    protected void onTabUnselected(int position){
        // Uses the cached filter for this position; nothing is saved if none was created yet.
        CompositeFilter filter = _filters.get(position);
        saveAndCloseFilter(filter);
        clearSearch();
    }

    /**
     * A null filter, for a page whose filter was never created, is ignored.
     */
    protected void saveAndCloseFilter(CompositeFilter filter){
        if(filter != null) {
            filter.restoreInstance();
            filter.saveState();
        }
    }

    public abstract String getFragmentTitle(int position);

    public abstract int getFragmentCount();

    protected class BasePagerAdapter extends FragmentStatePagerAdapter {

        private static final String KEY_FRAGMENT = "pager_fragment";
        private FragmentManager _fm;
        private Bundle _args;
        /**
         * Positions map to fragments recorded by instantiateItem and restoreState. Entries are not
         * removed here, so a stored fragment may no longer be added, which is why callers check
         * isAdded.
         */
        private SparseArray<Fragment> _registeredFragments;

        public BasePagerAdapter(FragmentManager fm) {
            super(fm);
            _fm = fm;
            _args = getIntent().getBundleExtra("KEY_BUNDLE");
            _registeredFragments = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment already recorded for this position is returned instead of building a new
            // one.
            Fragment result = _registeredFragments.get(position);
            if (result == null) {
                // Intent arguments go in first and filter values second, so filter keys override
                // same-named intent keys. The filter comes fresh from the abstract factory, not
                // from the _filters cache.
                Bundle productArgs = new Bundle();
                if (_args != null) {
                    productArgs.putAll(_args);
                }
                CompositeFilter filter = createFilter(position);
                if (filter != null) {
                    productArgs.putAll(filter.getBundle());
                }

                result = createFragment(productArgs, position);
            }
            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragmentTitle(position);
        }

        /**
         * Builds a title array with one entry per page, in position order.
         */
        public String[] getPageTitles(){
            String[] pageTitles = new String[getCount()];
            for (int index = 0; index < getCount(); index++){
                pageTitles[index] = getPageTitle(index).toString();
            }
            return pageTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the existing fragment or a new one, and it is recorded
            // under its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            _registeredFragments.append(position, fragment);
            return fragment;
        }

        public Fragment getFragment(int position) {
            return _registeredFragments.get(position);
        }


        @Override
        public Parcelable saveState() {
            // The superclass state is a Bundle or null; null is replaced by an empty Bundle so
            // fragments can still be stored.
            Parcelable state = super.saveState();
            Bundle bundle = state == null ? new Bundle() : (Bundle)state;

            // Drop the superclass's saved fragment states; registered fragments are saved below
            bundle.remove("states");
            // Each added fragment is stored under "pager_fragment" plus its position; for example,
            // position 3 gives "pager_fragment3".
            for (int i = 0; i < _registeredFragments.size(); i++) {
                Fragment f = _registeredFragments.valueAt(i);
                if (f != null && f.isAdded()) {
                    String key = KEY_FRAGMENT + _registeredFragments.keyAt(i);
                    _fm.putFragment(bundle, key, f);
                }
            }

            return bundle;
        }

        @Override
        public void restoreState(Parcelable parcel, ClassLoader loader) {
            // Reverses saveState: "pager_fragment3" is parsed back to position 3. A null or
            // non-Bundle parcel skips straight to the superclass.
            if (parcel != null && parcel instanceof Bundle) {
                Bundle bundle = (Bundle) parcel;
                for (String key : bundle.keySet()) {
                    // If fragment is saved from viewpager
                    if (key.startsWith(KEY_FRAGMENT)) {
                        int position = Integer.parseInt(key.substring(KEY_FRAGMENT.length()));
                        Fragment f = _fm.getFragment(bundle, key);
                        if (f != null) {
                            _registeredFragments.append(position, f);
                        }
                    }
                }
            }

            super.restoreState(parcel, loader);
        }

    }

    /**
     * Loaded pages restart their loader with their own arguments. Pages not added reload only if
     * their class is one of the listed classes or a subclass of one. A null or empty list
     * refreshes only the added pages.
     */
    public void reloadFragments(List<Class<? extends ProgressFragment>> reloadFragments) {
        for (int i = 0; i < _pagerAdapter.getCount(); i++) {
            Fragment f = _pagerAdapter.getFragment(i);
            if (f instanceof ProgressFragment) {
                if (f.isAdded()) {
                    ((ProgressFragment) f).startLoader(f.getArguments());
                } else if (reloadFragments != null && !reloadFragments.isEmpty()) {
                    for (Class<? extends ProgressFragment> cl : reloadFragments) {
                        if (cl.isAssignableFrom(f.getClass())) {
                            ((ProgressFragment) f).reload();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges the bundles of every cached filter, position by position; later positions overwrite
     * equal keys. Returns null before the adapter exists or when no filter yields a bundle.
     */
    @Override
    protected Bundle getFilterInstance() {
        if (_pagerAdapter == null) {
            return null;
        }
        Bundle result = null;
        for (int i = 0; i < _pagerAdapter.getCount(); i++) {
            CompositeFilter filter = _filters.get(i);
            Bundle b = filter == null ? null : filter.getBundle();
            if (b != null) {
                if (result == null) {
                    result = new Bundle();
                }
                result.putAll(b);
            }
        }
        return result;
    }
}
