/*
 * Specializes the generic Tree so that its nodes are ReportTreeNode instances.
 */
package ru.pelraro.android.optimum.logic.reporttree;

import ru.pelraro.android.optimum.logic.tree.Tree;

public class ReportTree extends Tree<ReportTreeNode> {
}
