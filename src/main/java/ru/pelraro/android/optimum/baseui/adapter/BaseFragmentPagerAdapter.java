/*
 * Pager adapter that keeps its own position-to-fragment registry alongside
 * FragmentStatePagerAdapter. instantiateItem records each fragment the superclass hands out, and
 * getItem and getFragment read from that registry. saveState and restoreState persist the
 * registered fragments through the fragment manager, so the registry is rebuilt before the
 * superclass restores. Subclasses supply the fragment, title and optional filter for each
 * position.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;

/***
 * FragmentStatePageAdapter with possibility of restoring fragment states and arguments.
 */

public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String KEY_FRAGMENT = "pager_fragment";
    private FragmentManager _fm;
    private Bundle _args;
    private SparseArray<Fragment> _registeredFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        _fm = fm;
        _args = args;
        _registeredFragments = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment already registered for this position is returned as is. Otherwise the bundle
        // gets the adapter arguments first and the filter bundle second, so filter values win on
        // shared keys: args {a=1} with filter {a=2} give a=2.
        Fragment fragment = _registeredFragments.get(position);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            if (_args != null) {
                bundle.putAll(_args);
            }
            CompositeFilter filter = createFilter(position);
            if (filter != null) {
                bundle.putAll(filter.getBundle());
            }
            fragment = createFragment(bundle, position);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getFragmentTitle(position);
    }

    public String[] getPageTitles() {
        String[] titles = new String[getCount()];
        for (int i = 0; i < getCount(); i++) {
            titles[i] = getPageTitle(i).toString();
        }
        return titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass may return a fragment restored by the manager rather than one built by
        // getItem, so the registry is updated here to follow what is actually shown.
        _registeredFragments.append(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return _registeredFragments.get(position);
    }

    @Override
    public Parcelable saveState() {
        Parcelable p = super.saveState();
        Bundle bundle = p == null ? new Bundle() : (Bundle) p;
        // The superclass's "states" entry is removed. Only fragments still added are stored, each
        // under the prefix plus its position, so position 2 becomes "pager_fragment2".
        bundle.remove("states");
        for (int i = 0; i < _registeredFragments.size(); i++) {
            Fragment fragment = _registeredFragments.valueAt(i);
            if (fragment != null && fragment.isAdded()) {
                String key = KEY_FRAGMENT + _registeredFragments.keyAt(i);
                _fm.putFragment(bundle, key, fragment);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            for (String key : bundle.keySet()) {
                if (key.startsWith(KEY_FRAGMENT)) {
                    // The text after the prefix is the position, so "pager_fragment2" is
                    // registered at 2. The registry is refilled before super.restoreState runs.
                    int index = Integer.parseInt(key.substring(KEY_FRAGMENT.length()));
                    Fragment fragment = _fm.getFragment(bundle, key);
                    if (fragment != null) {
                        _registeredFragments.append(index, fragment);
                    }
                }
            }
        }
        super.restoreState(state, loader);
    }

    protected abstract Fragment createFragment(Bundle bundle, int position);

    protected abstract String getFragmentTitle(int position);

    protected abstract CompositeFilter createFilter(int position);

    public void removeAllFragments() {
        for (int i = 0; i < _registeredFragments.size(); i++) {
            Fragment fragment = _registeredFragments.valueAt(i);
            if (fragment != null) {
                // Each fragment is removed in its own transaction that allows state loss. The
                // registry is then cleared, so getFragment returns null for every position.
                _fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        _registeredFragments.clear();
    }
}
