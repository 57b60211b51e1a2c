/*
 * Supervisor variant of the documents list screen: it supplies the supervisor documents fragment
 * and menu, and passes the filter built by DocumentsListActivity into a TeamableFilter. The
 * remaining overrides mark it as the Documents tab, allow switching to other tabs, enable the menu
 * and return false from isSaveInStack.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.DocumentsListActivity;
import ru.pelraro.android.optimum.core.filters.TeamableFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SVDocumentsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Documents" tab activity.
 */
public class SVDocumentsListActivity extends DocumentsListActivity
                                     implements MainMenuFragment.IMainMenuActivity
{
    protected ProgressFragment createFragment(Bundle bundle)
    {
        return SVDocumentsListFragment.getInstance(bundle);
    }
    protected ProgressFragment createMenuFragment()
    {
        return SupervisorMenuFragment.getInstance(); 
    }

    protected CompositeFilter createFilter()
    {
        CompositeFilter result = super.createFilter();
        // The base filter and the activity bundle go into the TeamableFilter. Unlike the events
        // and targets screens, an extra true argument is passed here, and its effect is decided
        // inside TeamableFilter.
        return new TeamableFilter(this,
            getActivityBundle(),
            result, true
        );
    }

    @Override
    public TabType getSelectedTab()
    {
        return TabType.Documents;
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
