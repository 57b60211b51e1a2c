/*
 * A tree node that holds a ProductTreeItem, is keyed by an integer guid, and records three sets of
 * document types: those the node is an item of, those some descendant is an item of (owns), and
 * those it is hidden for. addDocumentType marks the node and then walks up through the parents,
 * adding the type to each parent's owns set. Every override that changes children also updates a
 * guid-keyed SparseArray of direct children in step with the base Node list, so getChild(guid) is
 * a lookup instead of a scan.
 */
package ru.pelraro.android.optimum.logic.producttree;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.tree.Node;

public class ProductTreeNode extends Node<ProductTreeItem> {

	private int _guid;
	private Set<Integer> _owns;
	private Set<Integer> _documentTypes;
	private Set<Integer> _hiddenFor;
	private SparseArray<ProductTreeNode> _cache;

	public ProductTreeNode(int guid) {
		_guid = guid;
		_cache = new SparseArray<ProductTreeNode>();
	}

	public int guid() {
		return _guid;
	}

	public ProductTreeNode getParent() {
		return (ProductTreeNode) super.getParent();
	}

	public boolean isItemOf(int docType) {
		return _documentTypes == null ? false : _documentTypes
				.contains(docType);
	}

	public boolean isOwnedBy(int docType) {
		return _owns == null ? false : _owns.contains(docType);
	}

	public void addDocumentType(int docType) {
		if (_documentTypes == null)
			_documentTypes = new HashSet<Integer>();
		_documentTypes.add(docType);

		ProductTreeNode node = getParent();
		// The walk stops at the first ancestor that already owns docType, and nodes above it are
		// not visited. They are marked only if an earlier call reached them; for example, if the
		// parent already owns type 3, the grandparent is left as it is.
		while (node != null && !node.isOwnedBy(docType)) {
			node.owns().add(docType);
			node = node.getParent();
		}
	}

	/**
	 * True when the node is hidden (DS_merObjects.isHide) for the document type.
	 */
	public boolean isHide(int docType) {
		return _hiddenFor != null && _hiddenFor.contains(docType);
	}

	public void setHide(int docType) {
		if (_hiddenFor == null)
			_hiddenFor = new HashSet<Integer>();
		_hiddenFor.add(docType);
	}

	/**
	 * The set is created only on first write, so isOwnedBy treats a null set as empty.
	 */
	protected Set<Integer> owns() {
		if (_owns == null) {
			_owns = new HashSet<Integer>();
		}
		return _owns;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		ProductTreeNode other = (ProductTreeNode) obj;
		// Equality needs the same guid and equal items; if this node's data is null, the equals
		// call throws NullPointerException.
		return _guid == other._guid && getData().equals(other.getData());
	}

	@Override
	public void setChildren(List<INode<ProductTreeItem>> children) {
		// The cache is cleared first so that guids of replaced children do not remain. Every
		// element is then cast, so a list holding any other INode type throws ClassCastException.
		_cache.clear();       
		if (children != null) {
			for (INode<ProductTreeItem> n : children) {
				ProductTreeNode p = (ProductTreeNode) n;
				_cache.put(p.guid(), p);
			}
		}
		super.setChildren(children);
	}

	@Override
	public void addChild(INode<ProductTreeItem> node) {
		if (node != null && node instanceof ProductTreeNode) {
			ProductTreeNode p = (ProductTreeNode) node;
			_cache.put(p.guid(), p);
		}
		super.addChild(node);
	}

	@Override
	public void insertChildAt(int index, INode<ProductTreeItem> node)
			throws IndexOutOfBoundsException {
		if (node != null && node instanceof ProductTreeNode) {
			ProductTreeNode p = (ProductTreeNode) node;
			_cache.put(p.guid(), p);
		}
		super.insertChildAt(index, node);
	}

	@Override
	public void removeChildAt(int index) throws IndexOutOfBoundsException {
		if (getChildren() != null) {
			// The guid is read while the child is still at that index, which is why this happens
			// before the base removal.
			INode<ProductTreeItem> n = getChildren().get(index);
			if (n != null && n instanceof ProductTreeNode) {
				_cache.remove(((ProductTreeNode) n).guid());
			}
		}        
		super.removeChildAt(index);
	}

	public ProductTreeNode getChild(int guid)
	{
		// This finds direct children only and returns null when no child has that guid.
		return _cache.get(guid);
	}

	@Override
	public ProductTreeNode clone() {
		// Data, parent and the three type sets are copied by reference, and children are not
		// copied. When a set is non-null, addDocumentType or setHide on either node changes both.
		ProductTreeNode clone = new ProductTreeNode(_guid);
		clone.setData(this.getData());
		clone._documentTypes = this._documentTypes;
		clone._owns = this._owns;
		clone._hiddenFor = this._hiddenFor;
		clone.setParent(this.getParent());
		return clone;
	}

	public ProductTreeNode cloneWithChild() {
		ProductTreeNode clone = clone();
		// The same children list is handed to setChildren, which rebuilds the clone's guid cache
		// from it.
		clone.setChildren(this.getChildren());
		return clone;
	}
  
	public int id() {
	  return guid();
  }
}
