/*
 * Wraps a ReportTreeItem in a tree Node whose id is taken from the wrapped report's id.
 */
package ru.pelraro.android.optimum.logic.reporttree;

import ru.pelraro.android.optimum.logic.tree.Node;

public class ReportTreeNode extends Node<ReportTreeItem> {
    public ReportTreeNode(ReportTreeItem value) {
        super(value);
    }
    
    @Override
    public int id() {
        return getData().id();
    }

}
