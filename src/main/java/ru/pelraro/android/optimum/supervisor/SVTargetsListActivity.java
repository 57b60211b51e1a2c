/*
 * Supervisor variant of the targets list screen. The filter built by TargetsListActivity is passed
 * into a TeamableFilter with this activity and its bundle, the supervisor targets fragment
 * receives the creation bundle, and the supervisor menu replaces the default one. The tab answers
 * mark it as Targets, allow switching tabs, enable the menu and keep it out of the saved stack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.TargetsListActivity;
import ru.pelraro.android.optimum.core.filters.TeamableFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SVTargetsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Targets" tab activity.
 */
public class SVTargetsListActivity extends TargetsListActivity
                                   implements MainMenuFragment.IMainMenuActivity
{
    @Override
    protected CompositeFilter createFilter()
    {
        CompositeFilter result = super.createFilter();
        // Same three-argument wrapping as the events screen, while the documents screen adds a
        // true flag.
        return new TeamableFilter(this,
            getActivityBundle(),
            result
        );
    }

    @Override
    protected ProgressFragment createFragment(Bundle bundle)
    {
        return SVTargetsListFragment.getInstance(bundle);
    }

    @Override
    protected ProgressFragment createMenuFragment()
    {
        return SupervisorMenuFragment.getInstance(); 
    }

    @Override
    public TabType getSelectedTab()
    {
        return TabType.Targets;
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
