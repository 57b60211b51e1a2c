/*
 * A product tree with a lookup map from ObjId to node, which callers fill through putSearchCache,
 * and a flag that records whether parts exist. find reads only that map and returns null for ids
 * never put. findInRoot instead walks the nodes with a LevelIterator from the root and compares
 * each item's objectId.
 */
package ru.pelraro.android.optimum.logic.producttree;

import java.util.TreeMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.tree.LevelIterator;
import ru.pelraro.android.optimum.logic.tree.Tree;

public class ProductsTree extends Tree<ProductTreeNode> {

	/**
	 * A TreeMap orders its keys, so ObjId keys must be comparable to each other.
	 */
	private TreeMap<ObjId, ProductTreeNode> _map;
	private boolean _isPartsExists;

	public ProductsTree() {
		_map = new TreeMap<ObjId, ProductTreeNode>();
		_isPartsExists = false;
	}

	public ProductTreeNode find(ObjId id) {
		return _map.get(id);
	}

	public ProductTreeNode findInRoot(ObjId id) {
		LevelIterator<ProductTreeNode> li = new LevelIterator<ProductTreeNode>(getRootElement());
		while (li.hasNext()) {
			ProductTreeNode node = li.next();
			// equals is called on the argument, so a null id throws, and every visited node must
			// carry an item.
			if (id.equals(node.getData().objectId())) {
				return node;
			}
		}
		return null;
	}

	public boolean isPartsExists() {
		return _isPartsExists;
	}

	public void putSearchCache(ObjId productID, ProductTreeNode node) {
		_map.put(productID, node);
	}

	public void setPartsExists() {
		// The flag can only be set here; nothing in this class clears it.
		_isPartsExists = true;
	}	
}
