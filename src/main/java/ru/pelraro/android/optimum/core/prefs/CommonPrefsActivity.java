/*
 * Main settings screen. It takes its title from the tab manager's label for the Settings tab,
 * shows the application version as the subtitle, and supplies a new CommonPrefsFragment.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.CommonPrefsFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class CommonPrefsActivity extends BasePrefsActivity{

    @Override
	public String getActivityTitle() {
		return Services.getTabsManager().getTabTitle(TabType.Settings);	
	}
    
    @Override
    protected String getActivitySubtitle() {
    	// VersionInfo is read from this activity's context and then formatted into the
    	// app_name_version string, so the version shown is the installed one.
    	VersionInfo info = VersionInfo.parseFromContext(this);
    	return getString(R.string.app_name_version, info);
    }
    
    @Override
    public PreferenceFragmentCompat getFragment() {
        return new CommonPrefsFragment();
    }
}
