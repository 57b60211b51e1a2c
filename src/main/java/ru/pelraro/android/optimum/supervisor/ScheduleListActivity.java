/*
 * Supervisor schedule list screen with its own filter and a visible save button. Each data hook
 * casts the current fragment to ScheduleListFragment and forwards to it: filter changes and
 * startLoader reload it, search calls go to its search methods, and saving and the change check
 * are answered by it. Finishing calls its deleteChanges first. The tab answers mark it as the
 * schedule tab, allow switching tabs, enable the menu and keep it out of the saved stack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseListActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.filter.ScheduleListFilter;
import ru.pelraro.android.optimum.supervisor.fragments.ScheduleListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * Activity schedule.
 */
public class ScheduleListActivity extends BaseListActivity
                               implements MainMenuFragment.IMainMenuActivity
{
	protected String getName()
	{
		return getString(R.string.schedule_tab);
	}

	@Override
    protected ProgressFragment createFragment(Bundle bundle)
    {
		return ScheduleListFragment.getInstance(bundle);
    }

	@Override
	protected CompositeFilter createFilter()
	{
		return new ScheduleListFilter(this, getActivityBundle());
	}

	@Override
	protected boolean saveData()
	{
		// The cast expects getCurrentFragment to return the fragment made by createFragment; any
		// other fragment type would throw ClassCastException here and in the other hooks.
		return ((ScheduleListFragment) getCurrentFragment()).save();
	}

	@Override
    protected boolean isDataChanged() 
    {
		return ((ScheduleListFragment) getCurrentFragment()).isDataChanged();
    }

	@Override
	protected void notifyFilterChanged(Bundle parameters)
	{
		((ScheduleListFragment) getCurrentFragment()).startLoader(parameters);
	}

	@Override
	protected void notifySearchById(int clientId)
	{
		((ScheduleListFragment) getCurrentFragment()).searchById(clientId);
	}

	@Override
	protected void notifySearchChanged(String searchText)
	{		
		((ScheduleListFragment) getCurrentFragment()).searchQuery(searchText);
	}
	
	@Override
    public void finish()
    {
		((ScheduleListFragment) getCurrentFragment()).deleteChanges();
		// The fragment's deleteChanges call comes first, on every finish, before the base class
		// ends the activity.
		super.finish();
    }
	
	/**
	 * Reloads the fragment with the current filter bundle; unlike notifyFilterChanged, it takes no
	 * parameters from the caller.
	 */
	public void startLoader()
	{
		((ScheduleListFragment) getCurrentFragment()).startLoader(getFilterBundle());
	}

	@Override
	public TabType getSelectedTab()
	{		
		return TabType.SupervisorSchedule;
	}

	@Override
	protected ProgressFragment createMenuFragment()
	{
		return SupervisorMenuFragment.getInstance(); 
	}

	@Override
	public boolean canGotoOtherTab()
	{
		return true;
	}

	@Override
	protected boolean isMenuEnabled()
	{
		return true;
	}

	@Override
	protected boolean isSaveButtonVisible()
	{
		return true;
	}

	@Override
	public boolean isSaveInStack()
	{
		return false;
	}	
}
