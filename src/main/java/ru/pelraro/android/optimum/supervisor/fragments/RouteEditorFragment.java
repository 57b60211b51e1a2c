/*
 * Base class of the route editor's right panes: it receives the agent chosen in the left list,
 * reloads its own list for that agent, and answers the host's questions about read-only state and
 * unsent changes. Subclasses provide the list search and the synchronisation to run. The editor
 * data is made in onCreate, so isReadOnly reports read-only before that.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.supervisor.DualSynchronizedActivity;
import ru.pelraro.android.optimum.supervisor.data.RouteEditorData;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;

/**
 * Right pane of the routes editor: the clients or the services of the agent chosen in the left
 * pane. Edits are kept in the temporary route and service matrix tables until a route service
 * matrix synchronisation sends them.
 */
public abstract class RouteEditorFragment extends ProgressFragment
        implements AgentListFragment.IRightDataFragment {

    /**
     * -1 until the left pane selects an agent.
     */
    private int _selectedAgent = -1;
    private RouteEditorData _editorData;

    /**
     * @return the synchronisation that sends this pane's changes
     */
    protected abstract SynchronizationConfig.Builder createSyncBuilder();

    public abstract void searchQuery(String query);

    public abstract void searchById(int id);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _editorData = new RouteEditorData();
        _editorData.init(getArguments());
    }

    /**
     * Loads the list for the agent chosen in the left pane (-1 while none is chosen) with the
     * current filters.
     */
    protected void loadData() {
        Bundle args = getFilterBundle();
        // The agent id goes in the same bundle as the filter values, under the left pane's key.
        args.putInt(AgentListFragment.KEY_SELECTED_AGENT, _selectedAgent);
        startLoader(args);
    }

    @Override
    public void onPersonsLoaded(ArrayList<Person> persons) {
    }

    @Override
    public boolean onPersonSelected(int id) {
        // Each selection reloads the list at once and always returns true.
        _selectedAgent = id;
        loadData();
        return true;
    }

    public int getSelectedAgent() {
        return _selectedAgent;
    }

    /**
     * @return true when the editor may not change routes (rights, tab or day state)
     */
    public boolean isReadOnly() {
        // Missing data, before onCreate has run, counts as read-only.
        return _editorData == null || _editorData.isReadOnly();
    }

    /**
     * @return true when route or service matrix changes wait to be sent
     */
    public boolean hasChanges() {
        PersistentFacade facade = PersistentFacade.getInstance();
        Integer services = facade.getSingle(Integer.class, DbOperations.getCountRouteServiceChanges());
        Integer routes = facade.getSingle(Integer.class, DbOperations.getCountRouteHeadersChanges());
        // Either kind of pending change counts; a null count is treated as none.
        return (services != null && services > 0) || (routes != null && routes > 0);
    }

    /**
     * Drops all unsent route and service matrix changes.
     */
    protected void removeAllChanges() {
        PersistentFacade.getInstance().deleteRouteServiceChanges();
    }

    /**
     * Sends the changes through the host's synchronisation.
     */
    public void startSync() {
        // A host that is not a DualSynchronizedActivity gets no synchronisation.
        if (getActivity() instanceof DualSynchronizedActivity) {
            ((DualSynchronizedActivity) getActivity()).startSync(createSyncBuilder());
        }
    }

    /**
     * Reloads the list with the current filters, e.g. after a synchronisation.
     */
    public void reload() {
        loadData();
    }
}
