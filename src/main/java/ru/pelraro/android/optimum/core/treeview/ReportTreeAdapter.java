/*
 * Shows report tree elements as list rows titled by each element's title, styling header nodes
 * differently from ordinary ones. Rows are inflated from the shared child layout, filled by
 * updateView and styled by decorateView. Position-based getters reach the TreeElement through
 * getTreeNodeInfo. Unlike the product adapter, it keeps no selection.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

/**
 * Адаптер для представления отчетов в виде дерева
 */
public class ReportTreeAdapter extends AbstractTreeViewAdapter<TreeElement> {
    public ReportTreeAdapter(Activity activity, TreeStateManager<TreeElement> treeStateManager, int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
    }

    @Override
    public long getItemId(int position) {
        // List ids come from the TreeElement's own int id rather than from the row position.
        return getTreeNodeInfo(position).getId().getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getNewChildView(TreeNodeInfo<TreeElement> treeNodeInfo) {
        LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent means the layout attributes on the item layout's root are not
        // applied, which is why the lint warning is suppressed.
        View view = viewInflater.inflate(R.layout.item_tree_child, null);
        return updateView(view, treeNodeInfo);
    }

    @Override
    public View updateView(View view, TreeNodeInfo<TreeElement> treeNodeInfo) {
        TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(treeNodeInfo.getId().getTitle(getContext()));
        return view;
    }

    @Override
    public View decorateView(View view, TreeNodeInfo<TreeElement> treeNodeInfo) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TreeElement elem = treeNodeInfo.getId();

        // Nodes with id -1 are shown as headers
        if (elem.getNode().id() == -1) {
            name.setTextAppearance(getContext(), R.style.catalogHeaderText);
        } else {
            name.setTextAppearance(getContext(), R.style.catalogNormalText);
        }
        return view;
    }

    @Override
    public Object getItem(int position) {
        // Returns the TreeNodeInfo wrapper, not the TreeElement, so callers must unwrap it with
        // getId().
        return getTreeNodeInfo(position);
    }
}
