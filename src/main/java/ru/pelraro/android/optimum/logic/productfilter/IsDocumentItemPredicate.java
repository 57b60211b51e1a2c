/*
 * Accepts product-tree nodes that node.isItemOf reports as items of the given document type.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Evaluates document item
 *
 */
class IsDocumentItemPredicate implements IProductFilter {

    protected final int _documentTypeId;

    public IsDocumentItemPredicate(int documentTypeId) {
        this._documentTypeId = documentTypeId;
    }

    @Override
    public boolean match(ProductTreeNode node) {
        // Stops at the first match; running past the root, where getParent returns null, means no
        // match.
        if (_documentTypeId == 207) { // for this document type the ancestors are checked as well
            while (node != null) {
                if (node.isItemOf(_documentTypeId)) {
                    return true;
                }
                node = node.getParent();
            }
            return false;
        } else {
            // Only the node itself is tested here, so node must not be null.
            return node.isItemOf(_documentTypeId);
        }
    }
}
