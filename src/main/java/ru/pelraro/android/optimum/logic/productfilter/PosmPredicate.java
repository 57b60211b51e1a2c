/*
 * Accepts a node when the held POSM document reports an inventory amount above zero for its
 * dictionary id and item id; a zero or negative amount rejects it.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class PosmPredicate implements IProductFilter {
	
	private PosmDocument _posmDoc;

	public PosmPredicate(PosmDocument doc) {
		_posmDoc = doc;
	}

	@Override
	public boolean match(ProductTreeNode node) {
		ProductTreeItem data = node.getData();
		return _posmDoc.getInventoryAmount(data.dictId(), data.id()) > 0;
	}
}
