/*
 * Top-level documents list with the main menu. It pairs a DocumentsFilter with one
 * DocumentsListFragment and forwards filter changes and searches to it. The list is reloaded from
 * the activity bundle when a request-code 11000 result arrives or when a recognition process
 * reports it has finished.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.DocumentsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.DocumentsListFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class DocumentsListActivity extends BaseListActivity implements MainMenuFragment.IMainMenuActivity, RecognitionProcessFragment.OnProcessFinishedListener {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager(); 
		return tabsManager.getTabTitle(TabType.Documents);
	}
	
	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		return DocumentsListFragment.getInstance(bundle);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new DocumentsFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle bundle) {
		
		// Casting assumes the current fragment is the DocumentsListFragment from createFragment;
		// the search methods below rely on the same.
		DocumentsListFragment fragment = (DocumentsListFragment) getCurrentFragment();
		fragment.startLoader(bundle);			
	}
	
	@Override
	protected void notifySearchChanged(String text) {
		
		DocumentsListFragment fragment = (DocumentsListFragment) getCurrentFragment();
		fragment.searchQuery(text);
	}
	
	@Override
	protected void notifySearchById(int id) {
		
		DocumentsListFragment fragment = (DocumentsListFragment) getCurrentFragment();
		fragment.searchById(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only this request code triggers a reload, and it uses the activity bundle, not the
		// result intent. Every other result goes to the base class.
		if (requestCode == 11000) {
			
			DocumentsListFragment fragment = (DocumentsListFragment) getCurrentFragment();
			fragment.startLoader(getActivityBundle());
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected Fragment createMenuFragment() {
		return MainMenuFragment.newInstance();
	}

	@Override
	public TabType getSelectedTab() {
		return TabType.Documents;
	}

	@Override
	public void onProcessFinished() {
		DocumentsListFragment fragment = (DocumentsListFragment) getCurrentFragment();
		fragment.startLoader(getActivityBundle());
	}

	@Override
	public boolean canGotoOtherTab() {
		return true;
	}

	/**
	 * Main-menu answers: switching tabs is allowed and the screen is not kept on the back stack.
	 */
	@Override
	public boolean isSaveInStack() {
		return false;
	}

	@Override
	protected boolean isMenuEnabled() {
		return true;
	}
}
