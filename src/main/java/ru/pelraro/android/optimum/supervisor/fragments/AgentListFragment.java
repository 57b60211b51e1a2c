/*
 * Left pane of a dual-pane screen that shows agents as a tree. The instance is retained. On first
 * creation it makes AgentListData and starts loading with the fragment arguments; on later
 * creations with initialized data it reattaches the existing adapter. When loading finishes, a new
 * adapter is built from the tree state and the right pane gets the agent list. A tap asks the
 * right pane whether to accept the agent before marking it selected.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.treeview.TreeViewList;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.supervisor.adapter.AgentTreeAdapter;
import ru.pelraro.android.optimum.supervisor.data.AgentListData;

public class AgentListFragment extends ProgressFragment
        implements BaseDualActivity.ILeftFragment {

    public static final String KEY_SELECTED_AGENT = "key_selected_agent";
    public static final String KEY_FROM_EMPLOYEE_REPLACEMENT = "KEY_FROM_EMPLOYEE_REPLACEMENT";

    private IRightDataFragment _listenerChanges = null;
    private AgentTreeAdapter _adapter;
    private TreeViewList _treeView;

    private AgentListData _data;

    public static AgentListFragment getInstance(Bundle args) {
        AgentListFragment fragment = new AgentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_tree);

        setHasOptionsMenu(true);

        _treeView = (TreeViewList) view.findViewById(R.id.treeView);

        setEmptyViewFor(_treeView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining keeps _data and _adapter across recreation, so the null check below separates
        // first creation from reattachment.
        setRetainInstance(true);

        if (_data == null) {
            _data = new AgentListData();
            startLoader(getArguments());
        } else if (_data.isInitialized()) {
            _treeView.setAdapter(_adapter);
        }

        _treeView.setOnTreeItemClickListener(new TreeViewList.OnTreeItemClickListener() {
            @Override
            public void onTreeItemClick(int position) {
                // The tree item id is used directly as the agent id.
                int agentId = (int) _adapter.getItemId(position);
                // The right pane can veto: false leaves the previous selection in place. With no
                // listener, the selection always updates.
                if (_listenerChanges != null && !_listenerChanges.onPersonSelected(agentId)) {
                    return;
                }
                _adapter.setSelectedId(agentId);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        // A fresh adapter is built on every finished load, including loads started by
        // notifyFilterChanged.
        _adapter = new AgentTreeAdapter(getActivity(), _data.getTreeStateManager(),
                16);
        _treeView.setAdapter(_adapter);

        if (_listenerChanges != null) {
            _listenerChanges.onPersonsLoaded(_data.getAgents());
        }
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void setDualListener(BaseDualActivity.IRightFragment listener) {
        // A listener that is not an IRightDataFragment is ignored, and any earlier listener stays
        // set.
        if (listener == null) {
            _listenerChanges = null;
        } else if (listener instanceof IRightDataFragment) {
            _listenerChanges = (IRightDataFragment) listener;
        }
    }

    public int getSelectedAgentId() {
        // Returns -1 until the first load has produced an adapter.
        return (_adapter == null) ? -1 : _adapter.getSelectedId();
    }

    public void notifyFilterChanged(Bundle args) {
        // Reloads with new arguments; the tree is rebuilt in onLoadFinished.
        startLoader(args);
    }

    /**
     * Contract for the right pane: onPersonsLoaded after each load, and onPersonSelected returning
     * whether a tapped agent may become selected.
     */
    public interface IRightDataFragment extends BaseDualActivity.IRightFragment {

        void onPersonsLoaded(ArrayList<Person> persons);

        boolean onPersonSelected(int id);
    }
}
