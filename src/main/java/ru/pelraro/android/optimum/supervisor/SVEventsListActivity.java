/*
 * Supervisor variant of the events list screen. It supplies the supervisor events fragment and
 * menu, and passes the filter built by EventsListActivity into a TeamableFilter made from this
 * activity and its bundle. The remaining overrides fix the selected tab to Events, allow tab
 * switching, enable the menu and return false from isSaveInStack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.EventsListActivity;
import ru.pelraro.android.optimum.core.filters.TeamableFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SVEventsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Events" tab activity.
 */
public class SVEventsListActivity extends EventsListActivity
                                  implements MainMenuFragment.IMainMenuActivity
{
    protected CompositeFilter createFilter()
    {
        CompositeFilter result = super.createFilter();
        // Uses the three-argument form of TeamableFilter, while the documents screen adds a true
        // flag.
        return new TeamableFilter(this,
            getActivityBundle(),
            result
        );
    }

    protected ProgressFragment createFragment(Bundle bundle)
    {
        return SVEventsListFragment.getInstance(bundle);
    }

    public TabType getSelectedTab()
    {
        return TabType.Events;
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
    public boolean isSaveInStack()
    {
        return false;
    }
}
