/*
 * Runs a two-pane routes editor: the left pane lists agents, and the right pane and the filter are
 * chosen by one mode flag, either the clients-and-routes editor or the services editor. The flag
 * is kept in the saved state and read back before super.onCreate, so the base class's creation
 * runs with the restored mode. Filter, search and search-by-id events are passed on to the right
 * pane only when it is a RouteEditorFragment. The options menu adds a mode switch and a sync item.
 * A successful sync clears the pending route and service changes, and the pane then reloads
 * whatever the outcome.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.supervisor.filter.RoutesEditorFilter;
import ru.pelraro.android.optimum.supervisor.filter.ServicesEditorFilter;
import ru.pelraro.android.optimum.supervisor.fragments.AgentListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.ClientsEditorListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.RouteEditorFragment;
import ru.pelraro.android.optimum.supervisor.fragments.ServiceEditorListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SupervisorMenuFragment;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

/**
 * Routes editor: agents on the left; on the right either the clients of the chosen agent and date
 * with their routes, or the agent's services (the cyclic route matrix). Changes are sent by a
 * route service matrix synchronisation.
 */
public class RoutesEditorActivity extends DualSynchronizedActivity
        implements MainMenuFragment.IMainMenuActivity {

    /**
     * Bundle key for the mode flag, so that the chosen pane comes back after the activity is
     * recreated.
     */
    private static final String KEY_SERVICES_MODE = "key_services_mode";
    /**
     * Item id placed well past Menu.FIRST; onOptionsItemSelected compares against it.
     */
    private static final int MENU_SWITCH_MODE = Menu.FIRST + 801;

    /** false: clients and routes of a date; true: services. */
    private boolean _servicesMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a first start there is no saved state, so the field keeps false and the screen opens
        // in clients-and-routes mode.
        if (savedInstanceState != null) {
            _servicesMode = savedInstanceState.getBoolean(KEY_SERVICES_MODE, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SERVICES_MODE, _servicesMode);
    }

    @Override
    protected String getName() {
        return getString(R.string.btn_supervisor_routes_editor);
    }

    /**
     * Returns null when the right pane is missing or is another kind of fragment. Every caller
     * checks for null, so notifications sent in that case are dropped.
     */
    private RouteEditorFragment getEditorFragment() {
        Fragment right = getRightFragment();
        return (right instanceof RouteEditorFragment) ? (RouteEditorFragment) right : null;
    }

    @Override
    protected Fragment createFragmentLeft(Bundle args) {
        return AgentListFragment.getInstance(args);
    }

    @Override
    protected Fragment createFragmentRight(Bundle args) {
        // The flag is read each time the pane is built, so flipping it and rebuilding the pane
        // swaps which editor is shown.
        if (_servicesMode)
            return ServiceEditorListFragment.getInstance(args);
        return ClientsEditorListFragment.getInstance(args);
    }

    @Override
    protected CompositeFilter createFilter() {
        // Uses the same flag as the right pane, so the filter matches the list being shown.
        if (_servicesMode)
            return new ServicesEditorFilter(this, getActivityBundle());
        return new RoutesEditorFilter(this, getActivityBundle());
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {
        RouteEditorFragment fragment = getEditorFragment();
        if (fragment != null)
            fragment.reload();
    }

    @Override
    protected void notifySearchChanged(String query) {
        RouteEditorFragment fragment = getEditorFragment();
        if (fragment != null)
            fragment.searchQuery(query);
    }

    @Override
    protected void notifySearchById(int id) {
        RouteEditorFragment fragment = getEditorFragment();
        if (fragment != null)
            fragment.searchById(id);
    }

    /**
     * The route date may not be switched while unsent changes exist.
     */
    public void setDataFilterEnabled(boolean enable) {
        CompositeFilter filter = getFilter();
        // With any filter other than a RoutesEditorFilter, the call does nothing, and the filter
        // menu item is not refreshed either.
        if (filter instanceof RoutesEditorFilter) {
            ((RoutesEditorFilter) filter).enableDateFilter(enable);
            updateFilterMenuItem();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The label names the mode the item switches to, not the current one. In services mode it
        // reads as routes.
        menu.add(Menu.NONE, MENU_SWITCH_MODE, Menu.NONE,
                _servicesMode ? R.string.subtitle_routes : R.string.subtitle_services);
        RouteEditorFragment fragment = getEditorFragment();
        // The sync item is offered when there is no editor yet or the editor can be changed. A
        // read-only editor hides it.
        if (fragment == null || !fragment.isReadOnly()) {
            menu.add(Menu.NONE, R.id.start_mini_sync, Menu.NONE, R.string.sync_activity_header);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SWITCH_MODE) {
            // The flag is flipped first so that the pane built next reads the new mode.
            _servicesMode = !_servicesMode;
            reinitRightFragment();
            return true;
        }
        if (item.getItemId() == R.id.start_mini_sync) {
            RouteEditorFragment fragment = getEditorFragment();
            if (fragment != null)
                fragment.startSync();
            // The click is reported as handled even when no editor is shown to start a sync.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showSyncResult(boolean success) {
        if (success) {
            // The sent routes are now in the permanent tables; the matrix changes the server
            // rejected stay, so the list shows their errors.
            PersistentFacade facade = PersistentFacade.getInstance();
            facade.removeServiceChangesWithoutErrors();
            facade.removeAllTempRoutes();
            showDialogMessage(R.string.sync_success);
        } else {
            showDialogMessage(R.string.sync_error);
        }
        // Reloads after both success and failure, so the list shows the changes and errors that
        // remain.
        RouteEditorFragment fragment = getEditorFragment();
        if (fragment != null)
            fragment.reload();
    }

    @Override
    protected boolean isSyncStarted() {
        // Only a route service matrix synchronisation belongs to this screen.
        return super.isSyncStarted() && _binder.getType() == SyncProcess.Type.RouteServiceMatrix;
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
        return TabType.SupervisorRoutesEditor;
    }

    @Override
    public boolean canGotoOtherTab() {
        return true;
    }

    @Override
    public boolean isSaveInStack() {
        return false;
    }
}
