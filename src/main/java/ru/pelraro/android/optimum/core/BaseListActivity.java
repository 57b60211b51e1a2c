package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.FrameLayout;

/**
 * The base class for filter activities that show a single fragment
 * created from the filter bundle.
 */
public abstract class BaseListActivity extends BaseFilterActivity {
    /**
     * Tag under which the fragment is added, so it can be found again after the activity is
     * recreated.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";
    private Fragment _currentFragment;
    private FrameLayout _container;

    @Override
    protected final void initContainerLayout(final Bundle savedInstanceState, final FrameLayout container) {
        _container = container;
        // Without saved state the fragment has not been added yet
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // Create new Fragment
            _currentFragment = createFragment(getFilterBundle());
            ft.add(_container.getId(), _currentFragment, CURRENT_FRAGMENT);
            ft.commit();
        } else {
            // Only the reference is taken back; the restored fragment keeps its own arguments
            // rather than the current filter bundle.
            _currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT);
        }
    }

    /**
     * @return current Fragment which is used in this activity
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

    protected abstract Fragment createFragment(Bundle filterBundle);

    /**
     * Back button press handler. Pops the fragment back stack if it is not empty.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        // Fragments pushed on the back stack are closed one at a time before the activity itself
        // finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
