/*
 * Base for settings screens. onCreate sets the single-container layout and adds the subclass's
 * fragment from getFragment on the first creation only. BaseActivity's toolbar hooks are answered
 * with the title, the toolbar view and an optional subtitle. Subclasses supply getActivityTitle
 * and getFragment, and may override getActivitySubtitle.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;

/**
 * The base class for the settings screens: a toolbar with the screen's title and subtitle over
 * one preference fragment.
 */
public abstract class BasePrefsActivity extends BaseActivity {

    /**
     * Tag the fragment is added under in the container.
     */
    private static final String PREFS_FRAGMENT_TAG = "prefs_fragment_tag";

    public abstract String getActivityTitle();

    /**
     * @return the subtitle of the screen or null when it has none
     */
    protected String getActivitySubtitle() {
        return null;
    }

    public abstract PreferenceFragmentCompat getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_single);

        // After recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            // replace makes sure only this fragment is in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, getFragment(), PREFS_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected String getName() {
        // getActivityTitle also serves as the screen name that BaseActivity asks for.
        return getActivityTitle();
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void initToolbar() {
        // The subtitle goes on only after the base setup has installed the action bar.
        super.initToolbar();
        ActionBar actionBar = getSupportActionBar();
        String subtitle = getActivitySubtitle();
        // With no action bar or no subtitle, nothing extra is set.
        if (actionBar != null && subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    protected boolean isSaveButtonVisible() {
        // Settings screens never show the save button.
        return false;
    }
}
