/*
 * Flat, searchable list of agents. A tap opens AgentViewActivity for that agent. A long press
 * builds a context menu of document types, and choosing one creates a document related to that
 * agent. The instance is retained, so data and adapter are created only once. Each finished load
 * pushes the data into the adapter.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;
import ru.pelraro.android.optimum.supervisor.adapter.AgentsListAdapter;
import ru.pelraro.android.optimum.supervisor.data.AgentsListData;

public class AgentsListFragment extends ProgressFragment {

    private AgentsListAdapter _adapter;
    private ListView agentsListView;
    private AgentsListData _data;

    /**
     * The agent id travels inside a nested bundle under KEY_BUNDLE; the agent name goes separately
     * as the subtitle.
     */
    AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            AgentsListData.AgentData item = getItem(position);
            bundle.putInt("key_agent_id", item.getId());
            Intent intent = new Intent(getActivity(), AgentViewActivity.class);
            intent.putExtra("KEY_BUNDLE", bundle);
            intent.putExtra("KEY_SUBTITLE", item.getName());

            startActivity(intent);
        }
    };

    public static ProgressFragment getInstance(Bundle args) {
        AgentsListFragment fragment = new AgentsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_list_only);

        setHasOptionsMenu(true);

        agentsListView = (ListView) view.findViewById(android.R.id.list);

        setEmptyViewFor(agentsListView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining keeps _data and _adapter, so a recreated view reuses them instead of
        // reloading.
        setRetainInstance(true);

        // Registration makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(agentsListView);
        // initLoader runs on every creation, while startLoader below runs only when _data did not
        // exist yet.
        initLoader(getArguments());

        if (_data == null) {
            _data = new AgentsListData();
            _adapter = new AgentsListAdapter(getActivity());
            startLoader(getArguments());
        }

        // The view is new on each creation, so the retained adapter and the click listener are
        // attached again.
        agentsListView.setAdapter(_adapter);
        agentsListView.setOnItemClickListener(_listener);
    }

    @Override
    public void onDestroy() {
        // _adapter is null if onActivityCreated never ran.
        if (_adapter != null)
            _adapter.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onLoadFinished() {
        _adapter.setData(_data);
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

        final AgentsListData.AgentData agentData;
        agentData = getItem(info.position);

        // If no item is at the pressed position, the menu gets no header and no entries.
        if (agentData == null)
            return;

        menu.setHeaderTitle(agentData.getName());
        // Clearing after super leaves only the document types. Each item id is the document type
        // id, which onContextItemSelected reads back.
        menu.clear();
        for (DocumentType type : _data.getDocumentTypes()) {
            menu.add(Menu.NONE, type.id(), Menu.NONE, type.name());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        final AgentsListData.AgentData agentData;
        agentData = getItem(info.position);
        if (agentData == null) {
            return false;
        }

        // The menu item id is the document type id set in onCreateContextMenu.
        int type = item.getItemId();
        DocumentRunner
                .createAgentRelated((BaseActivity) getActivity(), agentData.getId(), type);
        // The superclass result is returned even after the document has been started.
        return super.onContextItemSelected(item);
    }

    public void searchQuery(String query) {
        // Needs _adapter, which exists only after the first onActivityCreated; searchById has the
        // same requirement.
        _adapter.filterByQuery(query);
    }

    public void searchById(int itemId) {
        _adapter.filterById(itemId);
    }

    private AgentsListData.AgentData getItem(int pos) {
        // The position is taken as an adapter index, so it follows whatever filtering the adapter
        // currently applies.
        return _adapter.getItem(pos);
    }
}
