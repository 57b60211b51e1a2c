/*
 * Supervisor variant of the sessions list, shown under the Synchronization tab, with the
 * supervisor sessions fragment and menu. Unlike the other supervisor tab screens, whether the user
 * may switch tabs is not fixed here but taken from the inherited canGoAway check.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.SessionsListActivity;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.supervisor.fragments.SVSessionsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * Session list for supervisor activity.
 */
public class SVSessionsListActivity extends SessionsListActivity
                                    implements MainMenuFragment.IMainMenuActivity
{
    public TabType getSelectedTab()
    {
        return TabType.Synchronization;
    }

    public boolean canGotoOtherTab()
    {
        // Tab switching follows canGoAway from the base class, so leaving this tab is refused
        // whenever that check returns false.
        return canGoAway();
    }

    @Override
    protected ProgressFragment createMenuFragment()
    {
        return SupervisorMenuFragment.getInstance(); 
    }

    @Override
    protected Fragment createFragment(Bundle bundle)
    {
        return SVSessionsListFragment.getInstance(bundle);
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
