/*
 * Tree adapter for agents that marks one selected node by its id, giving that row's name the
 * selected text appearance and every other row the normal one.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.treeview.CommonTreeAdapter;
import ru.pelraro.android.optimum.core.treeview.TreeElement;
import ru.pelraro.android.optimum.core.treeview.TreeNodeInfo;
import ru.pelraro.android.optimum.core.treeview.TreeStateManager;

public class AgentTreeAdapter extends CommonTreeAdapter {

    /**
     * Id of the highlighted node; -1 matches no node unless some node's id is -1.
     */
    private int _selectedId = -1;

    public AgentTreeAdapter(final Activity activity,
                            final TreeStateManager<TreeElement> treeStateManager,
                            final int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
    }

    /**
     * Left empty, so this adapter performs no expanding or collapsing of its own.
     */
    @Override
    protected void expandCollapse(TreeElement treeElement) {

    }

    @Override
    public View decorateView(View view, TreeNodeInfo<TreeElement> serviceTreeNodeInfo) {
        TextView tv = (TextView) view.findViewById(R.id.name);
        if (serviceTreeNodeInfo.getId().getNode().id() == _selectedId) {
            tv.setTextAppearance(getContext(), R.style.catalogSelectedText);
        } else {
            tv.setTextAppearance(getContext(), R.style.catalogNormalText);
        }

        return view;
    }

    /**
     * Refreshes the list after storing the id, so every visible row is restyled; moving from id 4
     * to id 9 clears the old highlight and sets the new one.
     */
    public void setSelectedId(int id) {
        _selectedId = id;
        refreshList();
    }

    public int getSelectedId() {
        return _selectedId;
    }

}
