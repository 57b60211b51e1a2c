/*
 * Supervisor reports tab built on the generic list activity. It shows the shared
 * ReportsListFragment in supervisor mode and turns off what a list screen normally brings: no
 * filter, no search, no save button, no data changes, and empty filter and search hooks. Its title
 * comes from the tabs manager for the SupervisorReports tab, and it uses the supervisor menu.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseListActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.ReportsListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * Supervisor reports tab activity.
 */
public class SupervisorReportsListActivity extends BaseListActivity
                                           implements MainMenuFragment.IMainMenuActivity
{
    @Override
    protected boolean saveData()
    {
        // Nothing here is editable, so saving always reports success.
        return true;
    }

    @Override
    protected Fragment createFragment(Bundle bundle)
    {
        // A null bundle is replaced so the supervisor flag can always be set; a bundle that is
        // passed in is changed in place.
        if (bundle == null)
            bundle = new Bundle();
        bundle.putBoolean("key_supervisor_mode", true);
        return ReportsListFragment.getInstance(bundle);
    }

    @Override
    protected boolean isDataChanged()
    {
        return false;
    }

    @Override
    protected void notifyFilterChanged(Bundle parameters)
    {

    }

    @Override
    protected void notifySearchById(int clientId)
    {

    }

    @Override
    protected void notifySearchChanged(String searchText)
    {

    }

    @Override
    protected String getName()
    {
        return Services.getTabsManager().getTabTitle(
            TabType.SupervisorReports);
    }

    @Override
    public TabType getSelectedTab()
    {
        return TabType.SupervisorReports;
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
    protected CompositeFilter createFilter()
    {
        // No filter object is built for this screen, which matches the empty filter and search
        // hooks.
        return null;
    }

    @Override
    protected boolean isMenuEnabled()
    {
        return true;
    }

    @Override
    protected boolean isSearchEnabled()
    {
        return false;
    }

    @Override
    protected boolean isSaveButtonVisible()
    {
        return false;
    }

    @Override
    public boolean isSaveInStack()
    {
        return false;
    }
}
