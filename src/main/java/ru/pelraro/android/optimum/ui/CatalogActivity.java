/*
 * Shows the product catalogue as a tree, using the `TreeAdapter` provided by
 * `CatalogDataController`, with its text size taken from a preference. On creation the list
 * scrolls to the row of the last node in the controller's filter. A long press hands a group node
 * to the controller: a group as it is, or a leaf's parent group. A one-shot layout listener
 * applies the controller's selection, and `onPause` removes it from the list's observer.
 */
package ru.pelraro.android.optimum.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.tree.INode;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.CatalogDataController;
import ru.pelraro.android.optimum.ui.listitems.TwoRowItemListAdapter;
import ru.pelraro.android.optimum.ui.treeview.TreeAdapter;
import ru.pelraro.android.optimum.ui.treeview.TreeElement;
import ru.pelraro.android.optimum.ui.treeview.TreeNodeInfo;
import ru.pelraro.android.optimum.ui.treeview.TreeViewList;

public class CatalogActivity extends OptimumActivity {

    private CatalogDataController dc;

    /**
     * Lets `_listenerLayout` apply the selection only on the first layout pass, so later passes do
     * not reset the user's scroll position.
     */
    private boolean _isDefaultSelected = false;

    private ViewTreeObserver.OnGlobalLayoutListener _listenerLayout = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (!_isDefaultSelected) {
                int iPosition = dc.getSelection();
                ListView view = getListView();
                view.setSelection(iPosition);
                _isDefaultSelected = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_activity);

        createActivityCaption(getString(R.string.catalog_filter_caption), 0, 0);
        dc = (CatalogDataController) getDataController();

        String txt_size = getString(R.string.pref_key_catalog_text_size);
        SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
        String str = sp.getString(txt_size, "");
        // The text is converted with 21 as the fallback given to `Convert.toInteger`, then clamped
        // to 10..36. For example, 40 becomes 36, 8 becomes 10, and 21 stays 21.
        int nSize = Convert.toInteger(str, 21);
        if (nSize > 36) {
            nSize = 36;
        } else if (nSize <= 10) {
            nSize = 10;
        }

        List<ProductTreeNode> filter = dc.getFilterNodes();

        TreeViewList mainTreeView = (TreeViewList) findViewById(R.id.mainTreeView);

        TreeAdapter treeAdapter = dc.getTreeAdapter();
        treeAdapter.setFontSize(nSize);
        mainTreeView.setAdapter(treeAdapter);

        mainTreeView.setOnItemLongClickListener(_listenerLong);

        // Scans the adapter rows for the first one whose item id equals the last filter node's id,
        // selects it and returns. If no row matches, the list keeps its initial position.
        if (filter.size() > 0) {

            ProductTreeNode node = filter.get(filter.size() - 1);

            for (int iPosition = 0; iPosition < treeAdapter.getCount(); iPosition++) {
                long iId = treeAdapter.getItemId(iPosition);

                if (iId == node.id()) {
                    mainTreeView.setSelection(iPosition);
                    return;
                }
            }
        }

    }

    @Override
    protected void onPause() {
        getListView().getViewTreeObserver().removeGlobalOnLayoutListener(_listenerLayout);
        super.onPause();
    }

    @Override
    public TwoRowItemListAdapter getListAdapter() {
        return (TwoRowItemListAdapter) super.getListAdapter();
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
    }

    /**
     * Assumes every adapter item is a `TreeNodeInfo<TreeElement>`. A node with null or empty
     * children counts as a leaf and is replaced by its parent, so long-pressing a product inside
     * group G passes G to the controller. A leaf without a parent returns false, leaving the long
     * press unconsumed. Otherwise the controller's return value decides whether it is consumed.
     */
    private AdapterView.OnItemLongClickListener _listenerLong = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TreeNodeInfo<TreeElement> nodeInfo = (TreeNodeInfo<TreeElement>) parent.getItemAtPosition(position);
            ProductTreeNode node = nodeInfo.getId().getNode();

            List<INode<ProductTreeItem>> children = node.getChildren();

            // A leaf is handled through its parent group.
            if (children == null || children.size() <= 0) {
                ProductTreeNode parentNode = node.getParent();
                if (parentNode == null) {
                    return false;
                }
                node = parentNode;
            }

            return dc.handleListItemLongClick(node);
        }

    };
}
