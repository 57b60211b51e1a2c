/*
 * Shows the clients of the agent picked in the left-hand list, lets the supervisor tick them, and
 * records move, copy or remove edits through TerritoryChangesService. Picking an agent stores its
 * id and restarts the loader with it, and onLoadFinished then pushes the loaded list and selection
 * from _data into the adapter. Move and copy first open a single-choice dialog of the other
 * agents, whose answer comes back through onActivityResult with REQUEST_CHOOSE_CLIENT before
 * saveChanges builds the changes and reloads. The sync menu item packs every pending change atom
 * into a TerritoryEditing sync config, and an OK result with REQUEST_FIX_ERRORS applies and clears
 * the pending changes, then finishes the activity.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.TerritoryChange;
import ru.pelraro.android.optimum.logic.TerritoryChangeAtom;
import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.supervisor.DualSynchronizedActivity;
import ru.pelraro.android.optimum.supervisor.adapter.TerritoryClientListAdapter;
import ru.pelraro.android.optimum.supervisor.data.TerritoryClientListData;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.common.SyncChangeAtom;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class TerritoryClientListFragment extends ProgressFragment implements AgentListFragment.IRightDataFragment {

    private TerritoryClientListAdapter _adapter;
    private TerritoryClientListData _data;

    /**
     * Stays -1 until onPersonSelected stores an agent id; while it is -1 the move and remove menu
     * items are hidden. It is the source agent of every change saveChanges builds.
     */
    private int _choosenAgent = -1;
    /**
     * Null until onPersonsLoaded hands over the agent list; chooseAgent reads it, so move and copy
     * need it set first.
     */
    private ArrayList<Person> _agents = null;

    private ListView _viewList;
    private TextView _viewInfoString;

    private MenuItem _menuItemMove;
    private MenuItem _menuItemRemove;

    private CheckBox _selectAll;

    /**
     * Request codes passed to the dialogs and matched in onActivityResult; REQUEST_FIX_ERRORS is
     * also sent by TerritoryErrorListFragment's buttons.
     */
    public static final int REQUEST_CHOOSE_CLIENT = 1;
    public static final int REQUEST_FIX_ERRORS = 2;

    /**
     * Key under which the chosen action's id goes into the agent dialog bundle and is read back
     * from its result.
     */
    public static final String KEY_ACTION_TYPE = "key_action_type";

    public static TerritoryClientListFragment getInstance(Bundle args) {
        TerritoryClientListFragment instance = new TerritoryClientListFragment();
        instance.setArguments(args);
        return instance;
    }

    private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Person item = _adapter.getItem(position);
            // The selection lives in _data, and the adapter and checkbox are redrawn from it after
            // each click.
            _data.selectPerson(item.id());
            _adapter.setSelected(_data.getSelected());
            // The select-all listener is detached while the checkbox is synced, because setChecked
            // would otherwise fire it and select or unselect every client.
            _selectAll.setOnCheckedChangeListener(null);
            _selectAll.setChecked(_data.isAllSelected());
            _selectAll.setOnCheckedChangeListener(_selectAllListener);
            updateInfoString();
        }
    };

    private CompoundButton.OnCheckedChangeListener _selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox state is written to _data first, then the adapter and the counter are
            // refreshed from it.
            if (isChecked) {
                _data.selectAllPersons();
            } else {
                _data.unselectAllPersons();
            }

            _adapter.setSelected(_data.getSelected());
            updateInfoString();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.fragment_list);

        // Needed so onCreateOptionsMenu is called and the move, copy, remove and sync items
        // appear.
        setHasOptionsMenu(true);

        _viewList = (ListView) view.findViewById(android.R.id.list);
        _viewInfoString = (TextView) view.findViewById(R.id.infoString);
        _selectAll = (CheckBox) view.findViewById(R.id.selectAll);
        _selectAll.setOnCheckedChangeListener(_selectAllListener);

        setEmptyViewFor(_viewList);

        return view;
    }

    /**
     * Left empty: this fragment never calls back into the left fragment.
     */
    @Override
    public void setDualListener(BaseDualActivity.ILeftFragment listener) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the instance retained, _data and _adapter survive configuration changes, so the
        // null check below creates them and starts the first load only once.
        setRetainInstance(true);
        registerForContextMenu(_viewList);

        if (_data == null) {
            _data = new TerritoryClientListData();
            _adapter = new TerritoryClientListAdapter(getActivity().getApplicationContext());

            // The first load uses the fragment's own arguments; later loads use makeBundle with an
            // agent id.
            startLoader(getArguments());
        }

        // Views are rebuilt on each creation, so the retained adapter and click listener are
        // attached every time.
        _viewList.setAdapter(_adapter);
        _viewList.setOnItemClickListener(_listener);
    }

    @Override
    public void onDestroy() {
        if (_adapter != null)
            _adapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLoadFinished() {
        // The agent may have been chosen since the menu was built, so item visibility is refreshed
        // on every load.
        updateMenuVisibility();
        _adapter.setData(_data.getList(), _data.getSelected());
        updateInfoString();
    }

    @Override
    protected InitableImpl getInitableData() {
        // The loader fills this object; onLoadFinished then reads the list and selection back from
        // it.
        return _data;
    }

    private void updateInfoString() {
        _viewInfoString.setText(getString(R.string.info_selected, _data.getSelected().size()));
    }

    private void updateMenuVisibility() {
        // Both items are null until onCreateOptionsMenu runs, and this method can be called before
        // that.
        if (_menuItemRemove != null)
            _menuItemRemove.setVisible(_choosenAgent != -1);
        if (_menuItemMove != null)
            _menuItemMove.setVisible(_choosenAgent != -1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_territory_client, menu);

        _menuItemMove = menu.findItem(R.id.action_move);
        _menuItemRemove = menu.findItem(R.id.action_remove);
        updateMenuVisibility();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Move and copy need a target agent, so they go through the dialog; remove acts on the
        // current agent at once. An empty selection shows a toast and consumes the event.
        switch (item.getItemId()) {
            case R.id.action_move:
                if (_data.getSelected().isEmpty()) {
                    Toaster.showLongToast(getActivity(), R.string.msg_no_selected_clients);
                    return true;
                }
                chooseAgent(TerritoryChange.Action.Move);
                break;

            case R.id.action_copy:
                if (_data.getSelected().isEmpty()) {
                    Toaster.showLongToast(getActivity(), R.string.msg_no_selected_clients);
                    return true;
                }
                chooseAgent(TerritoryChange.Action.Copy);
                break;

            case R.id.action_remove:
                if (_data.getSelected().isEmpty()) {
                    Toaster.showLongToast(getActivity(), R.string.msg_no_selected_clients);
                    return true;
                }
                saveChanges(_choosenAgent, _data.getSelected(), TerritoryChange.Action.Remove);
                break;

            case R.id.start_mini_sync:
                // Sync starts only when changes are pending; the cast requires the host to be a
                // DualSynchronizedActivity.
                if (TerritoryChangesService.hasChanges()) {
                    ((DualSynchronizedActivity) getActivity()).startSync(createSyncBuilder());

                } else {
                    Toaster.showLongToast(getActivity(), R.string.territory_no_changes);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each pending TerritoryChangeAtom is copied field by field, in list order, into a
     * SyncChangeAtom, with its action stored as the numeric id.
     */
    public SynchronizationConfig.Builder createSyncBuilder() {
        SynchronizationConfig.Builder builder = SynchronizationHelper
                .getDefaultBuilder(getActivity(), false);
        builder.setType(SyncProcess.Type.TerritoryEditing);

        final List<TerritoryChangeAtom> atoms = TerritoryChangesService.getAtoms();
        final SyncChangeAtom[] syncAtoms = new SyncChangeAtom[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            final TerritoryChangeAtom a = atoms.get(i);
            syncAtoms[i] = new SyncChangeAtom(a.getSessionId(), a.getClientId(), a.getAgentId(), a.getAction().id);
        }
        builder.setTerritoryChangesAtoms(syncAtoms);

        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_CLIENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The dialog returns the bundle built in chooseAgent under KEY_BUNDLE, adding the
                // picked position; that position indexes the same string_list of agents, giving
                // the target agent id.
                Bundle bundle = data.getExtras().getBundle("KEY_BUNDLE");
                TerritoryChange.Action action = TerritoryChange.Action.getById(bundle.getInt(KEY_ACTION_TYPE));
                int position = bundle.getInt("selected_position");

                saveChanges(((Person)((ArrayList)bundle.getSerializable("string_list")).get(position)).id(), _data.getSelected(), action);
            }
        } else if (requestCode == REQUEST_FIX_ERRORS) {
            if (resultCode == Activity.RESULT_OK) {
                // Pending changes are applied before they are cleared, so clearing first would
                // apply nothing.
                TerritoryChangesService.apply();
                Toaster.showShortToast(getActivity(), R.string.territory_success);
                TerritoryChangesService.clear();
                getActivity().finish();
            } else {
                ((DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
            }
        }
    }

    /**
     * For Move and Copy, agentId is the target agent; for Remove it is _choosenAgent itself. The
     * target's current clients are loaded so duplicates can be detected, and each selected client
     * takes its own session id.
     */
    private void saveChanges(int agentId, Set<Integer> clients, TerritoryChange.Action action) {
        List<TerritoryChange> validChanges = new ArrayList<TerritoryChange>();
        List<Integer> clientsIdToCheck = new ArrayList<Integer>();

        List<Person> clientsToCheck = TerritoryChangesService.getTerritoryClients(agentId);
        for (Person p : clientsToCheck) {
            clientsIdToCheck.add(p.id());
        }

        for (Integer clientId : clients) {
            int sessionId = _data.getNextSessionId();
            switch (action) {
                case Move:
                    // A client the target already has is only removed from the source. Example:
                    // selected {5, 7}, target already has 7: Move gives a move of 5 and a removal
                    // of 7, while Copy gives just an add of 5.
                    if (!clientsIdToCheck.contains(clientId)) {
                        validChanges.add(TerritoryChange.createMoveOperation(sessionId, clientId, _choosenAgent, agentId));
                    } else {
                        validChanges.add(TerritoryChange.createRemoveOperation(sessionId, clientId, _choosenAgent));
                    }
                    break;

                case Remove:
                    validChanges.add(TerritoryChange.createRemoveOperation(sessionId, clientId, _choosenAgent));
                    break;

                case Add:
                case Copy:
                    if (!clientsIdToCheck.contains(clientId)) {
                        validChanges.add(TerritoryChange.createAddOperation(sessionId, clientId, agentId));
                    }
                    break;
            }
        }

        TerritoryChangesService.save(validChanges);
        // The toast count is clients.size(), so it includes clients that Copy skipped.
        Toaster.showLongToast(getActivity(), generateMessage(action, clients.size()));

        // Reloads the current agent's list so moved or removed clients drop out of it.
        startLoader(makeBundle(_choosenAgent));
    }

    private CharSequence generateMessage(TerritoryChange.Action action, int amount) {
        // Stays null for any action outside the listed cases.
        CharSequence result = null;
        switch (action) {
            case Move:
                result = getString(R.string.msg_move_clients, amount);
                break;

            case Remove:
                result = getString(R.string.msg_remove_clients, amount);
                break;

            case Add:
            case Copy:
                result = getString(R.string.msg_copy_clients, amount);
                break;
        }

        return result;
    }

    private void chooseAgent(TerritoryChange.Action action) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION_TYPE, action.id);
        // Every agent except the current one is offered as a target. _agents must be non-null and
        // non-empty: for an empty list the capacity size() - 1 is -1, which ArrayList rejects.
        ArrayList<Person> excludedAgents = new ArrayList<Person>(_agents.size() - 1);
        for (Person person : _agents) {
            if (person.id() != _choosenAgent) {
                excludedAgents.add(person);
            }
        }
        bundle.putSerializable("string_list", excludedAgents);
        // The dialog reports back to this fragment with REQUEST_CHOOSE_CLIENT.
        DialogsFragment.singleChoiceDialog(this, REQUEST_CHOOSE_CLIENT, bundle);
    }

    public void searchQuery(String query) {
        _adapter.filterByQuery(query);
    }

    public void searchById(int id) {
        _adapter.filterById(id);
    }

    private Bundle makeBundle(int personId) {
        // Loader arguments that carry only the agent id whose clients are to be loaded.
        Bundle bundle = new Bundle();
        bundle.putInt("key_selected_agent", personId);
        return bundle;
    }

    @Override
    public void onPersonsLoaded(ArrayList<Person> persons) {
        // Kept for chooseAgent, which builds the list of target agents from it.
        _agents = persons;
    }

    @Override
    public boolean onPersonSelected(int id) {
        // Stores the agent as the source of later changes and reloads its clients; the menu
        // updates once that load finishes.
        _choosenAgent = id;
        startLoader(makeBundle(id));
        return true;
    }
}
