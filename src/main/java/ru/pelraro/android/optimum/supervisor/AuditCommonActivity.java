package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.RoutesMapFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.infostring.InputDataSupervisor;
import ru.pelraro.android.optimum.supervisor.filter.ClientsAuditDayFilter;
import ru.pelraro.android.optimum.supervisor.fragments.ClientsAuditDayFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;

/**
 * Supervisor audit: the clients of the chosen agent and day on the left, their route on the map
 * on the right. Its filters can be passed on to the screens opened from the menu.
 */
public class AuditCommonActivity extends AbstractListMapActivity
        implements MainMenuFragment.IMainMenuActivity {

    /**
     * Left pane of the audit: the client list, searchable, with its audit statistics.
     */
    public interface ILeftDataFragment extends ru.pelraro.android.optimum.core.map.ILeftDataFragment {
        void searchQuery(String text);

        void searchById(int id);

        InputDataSupervisor.IAuditStorage getAuditStatisticStorage();
    }

    @Override
    protected String getName() {
        return getString(R.string.btn_supervisor_audit);
    }

    @Override
    protected Fragment createFragmentLeft(Bundle args) {
        return ClientsAuditDayFragment.getInstance(args);
    }

    @Override
    protected Fragment createFragmentRight(Bundle args) {
        return RoutesMapFragment.getInstance(args);
    }

    @Override
    protected CompositeFilter createFilter() {
        return new ClientsAuditDayFilter(this, getActivityBundle());
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {
        Fragment left = getLeftFragment();
        if (left instanceof ProgressFragment) {
            ((ProgressFragment) left).startLoader(args);
        }
    }

    @Override
    protected void notifySearchChanged(String text) {
        Fragment left = getLeftFragment();
        if (left instanceof ILeftDataFragment) {
            ((ILeftDataFragment) left).searchQuery(text);
        }
    }

    @Override
    protected void notifySearchById(int id) {
        Fragment left = getLeftFragment();
        if (left instanceof ILeftDataFragment) {
            ((ILeftDataFragment) left).searchById(id);
        }
    }

    /**
     * Rebuilds the map and the filters and reloads the list, after a screen opened from the menu
     * has returned (it may have changed the shared filters).
     */
    public void reinitFragments() {
        reinitRightFragment();
        notifyFilterChanged(getFilterBundle());
    }

    /**
     * @return the audit's agent and date, for the screens opened from the menu
     */
    public Bundle getExtraFilterBundle() {
        Bundle result = new Bundle();
        Bundle filterBundle = getFilterBundle();
        if (filterBundle.containsKey(ClientsAuditDayFragment.KEY_AGENT))
            result.putInt(ClientsAuditDayFragment.KEY_AGENT,
                    filterBundle.getInt(ClientsAuditDayFragment.KEY_AGENT));
        if (filterBundle.containsKey(ClientsAuditDayFragment.KEY_DATE))
            result.putLong(ClientsAuditDayFragment.KEY_DATE,
                    filterBundle.getLong(ClientsAuditDayFragment.KEY_DATE));
        return result;
    }

    @Override
    protected ProgressFragment createMenuFragment() {
        return SupervisorMenuFragment.getInstance();
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public TabType getSelectedTab() {
        return TabType.SupervisorAudit;
    }

    @Override
    public boolean canGotoOtherTab() {
        return true;
    }

    /**
     * The audit stays below the screens opened from its menu and is rebuilt when they return.
     */
    @Override
    public boolean isSaveInStack() {
        return true;
    }
}
