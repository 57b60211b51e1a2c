/*
 * Supervisor variant of the reports list screen that keeps the inherited fragment and filter and
 * only replaces the menu with the supervisor menu. The overrides mark it as the Reports tab, allow
 * switching to other tabs, enable the menu and keep it out of the saved stack.
 */
package ru.pelraro.android.optimum.supervisor;

import ru.pelraro.android.optimum.core.ReportsListActivity;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * "Reports" tab activity.
 */
public class SVReportsListActivity extends ReportsListActivity
                                   implements MainMenuFragment.IMainMenuActivity
{

    @Override
    public TabType getSelectedTab()
    {
        return TabType.Reports;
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
