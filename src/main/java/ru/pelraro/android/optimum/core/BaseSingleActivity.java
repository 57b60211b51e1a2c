/*
 * Hosts one fragment, built by the subclass, in R.id.container under a fixed tag, and shows the
 * save button. On first creation the fragment is built from the intent's KEY_BUNDLE and added.
 * After recreation the fragment manager brings it back, so nothing is added again.
 * getCurrentFragment finds it by that tag, and temporary fragments open in the same container.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;

/**
 * The base class for activities with the single fragment and
 * save button
 *
 */
public abstract class BaseSingleActivity extends BaseActivity {
    private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";

    @Override
    protected boolean isSaveButtonVisible() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_single);

        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // Create new Fragment
            final Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
            ft.add(R.id.container, createFragment(args), CURRENT_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    protected abstract Fragment createFragment(Bundle args);

    /**
     * @return Current fragment of the activity
     */
    protected Fragment getCurrentFragment() {
        // May return null until the add transaction from onCreate has run, because commit only
        // schedules it.
        return getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
    }

    @Override
    public void openTemporaryFragment(final Fragment frag) {
        openTemporaryFragment(frag, R.id.container);
    }
}
