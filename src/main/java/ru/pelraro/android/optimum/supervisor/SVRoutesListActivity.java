/*
 * Supervisor variant of the routes list screen. createFragment passes its bundle straight to the
 * supervisor routes fragment, and createMenuFragment returns the supervisor menu. The filter is
 * inherited unchanged, unlike the documents, events and targets screens, which pass theirs into a
 * TeamableFilter. The remaining overrides fix the tab to Routes, allow tab switching, enable the
 * menu and return false from isSaveInStack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.RoutesListActivity;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SVRoutesListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Route" tab supervisor activity.
 */
public class SVRoutesListActivity extends RoutesListActivity
                                  implements MainMenuFragment.IMainMenuActivity
{
    @Override
    protected ProgressFragment createFragment(Bundle bundle)
    {
        return SVRoutesListFragment.getInstance(bundle);
    }

    @Override
    protected ProgressFragment createMenuFragment()
    {
        return SupervisorMenuFragment.getInstance(); 
    }

    @Override
    public TabType getSelectedTab()
    {
        return TabType.Routes;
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
