/*
 * Settings screen for editing documents. It supplies BasePrefsActivity with the edit-document
 * title string and a new EditDocPrefsFragment.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.EditDocPrefsFragment;

public class EditDocPrefsActivity extends BasePrefsActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.pref_edit_doc);
    }

    @Override
    public PreferenceFragmentCompat getFragment() {
        return new EditDocPrefsFragment();
    }
}
