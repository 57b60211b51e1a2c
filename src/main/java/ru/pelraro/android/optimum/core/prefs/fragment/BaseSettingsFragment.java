/*
 * Keeps preference summaries in step with their values. Subclasses call updateSummaryForAll to
 * fill every summary once. While the fragment is resumed, the shared-preferences listener
 * refreshes only the preference whose key changed. Registration in onResume and removal in onPause
 * are paired, so no change events arrive while the screen is paused. List preferences show their
 * chosen entry, text preferences show their text, and check boxes show their on or off summary.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

/**
 * The base class for the settings fragments: keeps the summaries of the preferences in line with
 * their values while the screen is shown.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fragments which add their preferences in onCreate leave this empty.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A preference screen must already be set here, since the listener is attached to that
        // screen's shared preferences.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key, or a key with no preference on this screen, finds nothing and changes no
        // summary.
        Preference pref = key == null ? null : findPreference(key);
        if (pref != null) {
            updatePreferenceSummary(pref);
        }
    }

    /**
     * Updates the summaries of all preferences of the group and of its subgroups.
     */
    protected void updateSummaryForAll(PreferenceGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // Groups are walked recursively and get no summary of their own; keyless preferences
            // are skipped because they hold no stored value.
            if (pref instanceof PreferenceGroup) {
                updateSummaryForAll((PreferenceGroup) pref);
            } else if (pref.getKey() != null) {
                updatePreferenceSummary(pref);
            }
        }
    }

    /**
     * Shows the value of the preference as its summary.
     */
    protected void updatePreferenceSummary(Preference pref) {
        // Preference types other than these three keep whatever summary they already had.
        if (pref instanceof ListPreference) {
            pref.setSummary(((ListPreference) pref).getEntry());
        } else if (pref instanceof EditTextPreference) {
            pref.setSummary(((EditTextPreference) pref).getText());
        } else if (pref instanceof CheckBoxPreference) {
            updateBooleanSummary((CheckBoxPreference) pref);
        }
    }

    protected void updateBooleanSummary(CheckBoxPreference pref) {
        // When the matching on or off summary is null, the old summary is left in place rather
        // than cleared.
        CharSequence summary = pref.isChecked() ? pref.getSummaryOn() : pref.getSummaryOff();
        if (summary != null) {
            pref.setSummary(summary);
        }
    }
}
