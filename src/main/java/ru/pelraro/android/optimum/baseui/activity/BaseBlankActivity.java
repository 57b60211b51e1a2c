/*
 * Hosts one subclass-supplied fragment in a blank layout with a toolbar. On first creation
 * onCreate passes the intent's "KEY_BUNDLE" extras to createFragment and adds the result to the
 * container under a fixed tag. getCurrentFragment later finds it by that tag, and temporary
 * fragments open into the same container.
 */
package ru.pelraro.android.optimum.baseui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.baseui.R;

public abstract class BaseBlankActivity extends BaseActivity {
    private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baseui_activity_base_blank);

        // Only on first creation: after recreation the fragment manager restores the tagged
        // fragment itself, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");
            fragmentTransaction.add(R.id.container, createFragment(extras), CURRENT_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
    }

    protected abstract Fragment createFragment(Bundle extras);

    @Override
    public void openTemporaryFragment(Fragment fragment) {
        openTemporaryFragment(fragment, R.id.container);
    }

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }
}
