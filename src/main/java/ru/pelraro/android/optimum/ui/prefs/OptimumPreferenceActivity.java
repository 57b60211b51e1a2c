/*
 * Base preference activity that applies the app theme and makes each list and edit-text preference
 * show its current value as its title. On resume it walks the whole preference tree; afterwards, a
 * shared-preference listener registered in `onCreate` updates only the preference whose key
 * changed.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import ru.pelraro.android.optimum.OptimumApplication;

class OptimumPreferenceActivity extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme must be set before `super.onCreate` so the views created afterwards use it.
		setTheme(OptimumApplication.app().getCurrentTheme());
		
		super.onCreate(savedInstanceState);
		
		// Set up a listener whenever a key changes
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(this);
		
	}

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Walks the whole screen so titles also show values changed while this activity was
        // paused.
        initializePreferenceGroup(getPreferenceScreen());
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) 
    {
        PreferenceScreen ps = getPreferenceScreen();
        if (ps != null)
        {
            // A key that belongs to no preference on this screen gives null, which fails both
            // `instanceof` checks, so nothing changes.
            Preference pref = ps.findPreference(key);
            if (pref instanceof ListPreference)
            {
                ListPreference listPref = (ListPreference) pref;
                listPref.setTitle(listPref.getEntry());
            }            
	        if (pref instanceof EditTextPreference)
	        {
	            EditTextPreference editTextPref = (EditTextPreference) pref;
	            pref.setTitle(editTextPref.getText());
	        }
        }
    }
    
    /**
     * Recurses into nested groups, so preferences inside categories or sub-screens get their
     * titles too.
     */
    private void initializePreferenceGroup(PreferenceGroup pg) 
    {
        int count = pg.getPreferenceCount();

        for (int i = 0; i < count; i++ )
        {
            Preference p = pg.getPreference(i);
            if (p instanceof ListPreference)
            {
                ListPreference listPref = (ListPreference) p;
                p.setTitle(listPref.getEntry());
            }
            if (p instanceof EditTextPreference)
            {
                EditTextPreference editTextPref = (EditTextPreference) p;
                p.setTitle(editTextPref.getText());
            }
            if (p instanceof PreferenceGroup)
            {
                PreferenceGroup prefGroup = (PreferenceGroup) p;
                initializePreferenceGroup(prefGroup);
            }
        }
    }
    
    /**
     * Precondition: the key names a `ListPreference` on this screen; any other preference type
     * throws `ClassCastException` on the cast, and a missing key returns null.
     */
    protected ListPreference getListPreference(int id)
    {
        String key = getString(id);
        PreferenceScreen ps = getPreferenceScreen();
        Preference pref = ps.findPreference(key);
        return (ListPreference) pref;
    }
}
