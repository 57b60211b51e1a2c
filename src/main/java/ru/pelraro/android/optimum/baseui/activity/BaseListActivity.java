/*
 * Hosts a single fragment, made by the subclass from the filter bundle, directly in the container
 * given by the filter base class. Back presses pop the fragment back stack first and leave the
 * activity only once it is empty; the menu is off and search is on.
 */
package ru.pelraro.android.optimum.baseui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseListActivity extends BaseFilterActivity {

    public static final String CURRENT_FRAGMENT = "current_fragment";
    private Fragment _currentFragment;
    private FrameLayout _container;

    /** {@inheritDoc} */
    @Override
    protected final void initContainerLayout(Bundle savedInstanceState, FrameLayout container) {
        _container = container;
        // On recreation the FragmentManager has already re-added the fragment, so it is found by
        // tag instead of creating a second one.
        if (savedInstanceState == null) {

            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

            _currentFragment = createFragment(getFilterBundle());
            tran.add(_container.getId(), _currentFragment, CURRENT_FRAGMENT);
            tran.commit();

        } else {
            _currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT);
        }
    }

    protected abstract Fragment createFragment(Bundle args);

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // Each back press pops one back stack entry; the default behaviour runs only when the
        // stack is empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * @return Current fragment
     */
    protected Fragment getCurrentFragment() {
        return _currentFragment;
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }
}
