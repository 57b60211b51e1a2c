/*
 * Edits the properties of a document item in a single DocumentItemPropertiesListFragment, titled
 * from the Documents tab. Saving and change detection go to that fragment, and the save button is
 * always shown.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.DocumentItemPropertiesListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class DocumentItemPropertiesListActivity extends BaseSingleActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager(); 
		return tabsManager.getTabTitle(TabType.Documents);
	}
	
	@Override
	protected Fragment createFragment(Bundle bundle) {
		return DocumentItemPropertiesListFragment.getInstance(bundle);
	}
	
	@Override
	protected boolean saveData() {
		// The cast relies on the current fragment being the one made by createFragment; the
		// fragment's save result is what this method reports.
		return ((DocumentItemPropertiesListFragment)getCurrentFragment()).save();
	}
	
	@Override
	protected boolean isDataChanged() {
		return ((DocumentItemPropertiesListFragment)getCurrentFragment()).wasChanged();
	}

	@Override
	protected boolean isSaveButtonVisible() {
		// Always shown, unlike the view screens that ask their fragment.
		return true;
	}
}
