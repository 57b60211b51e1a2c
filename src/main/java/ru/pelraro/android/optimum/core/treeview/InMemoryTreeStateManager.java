/*
 * Keeps the whole tree as Node objects under an invisible root, with a map from element to node
 * for lookup; a null id stands for the root in every method. Each structural or expansion change
 * clears a cached visible list and notifies the registered observers. getVisibleList rebuilds the
 * cache by walking the expanded nodes in child order. Observers are called from whichever method
 * made the change, inside its lock for the synchronized methods.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree state kept in memory. With {@link #setLowerLevelShow(boolean)} false, the leaves under a node
 * whose children are all leaves are not shown, and such a node counts as having no children.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T>
{
	private class Node
	{
		final T id;
		final Node parent;
		final int level;
		// a new node is open: builders that want a closed tree collapse it (collapseChildren(null))
		boolean expanded = true;
		final List<Node> children = new ArrayList<Node>();

		Node(T id, Node parent, int level)
		{
			this.id = id;
			this.parent = parent;
			this.level = level;
		}
	}

	private final Map<T, Node> _nodes = new HashMap<T, Node>();
	/**
	 * The root has level -1, so top-level nodes get level 0. Its null id is never put into the
	 * map.
	 */
	private final Node _root = new Node(null, null, -1);
	private final Set<DataSetObserver> _observers = new HashSet<DataSetObserver>();
	/**
	 * Null means the cache is stale. getVisibleList rebuilds it lazily, and internalDataSetChanged
	 * drops it.
	 */
	private List<T> _visibleCache = null;
	private boolean _lowerLevelShow = true;

	public InMemoryTreeStateManager()
	{
		_root.expanded = true;
	}

	/**
	 * This changes what shownChildren reports, so it affects both the visible list and each node's
	 * withChildren.
	 */
	public void setLowerLevelShow(boolean show)
	{
		_lowerLevelShow = show;
		internalDataSetChanged();
	}

	private Node getNode(T id)
	{
		if (id == null)
			return _root;
		// An unknown non-null id throws instead of returning null, so callers never receive a null
		// node.
		Node node = _nodes.get(id);
		if (node == null)
			throw new NodeNotInTreeException(String.valueOf(id));
		return node;
	}

	/**
	 * Children that are shown: all of them, except leaves of a node whose children are all leaves
	 * when the lower level is hidden (the top level is always shown).
	 */
	private List<Node> shownChildren(Node node)
	{
		if (_lowerLevelShow || node == _root)
			return node.children;
		// One child that has children of its own is enough to show all the children, leaves
		// included. For example, under a node with a leaf A and a B that has children, both A and
		// B are shown.
		for (Node child : node.children) {
			if (!child.children.isEmpty())
				return node.children;
		}
		return new ArrayList<Node>();
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(T id)
	{
		Node node = getNode(id);
		// withChildren counts only shown children, so a node whose only children are hidden leaves
		// reads as a leaf, and it is reported as not expanded even if its flag is set.
		boolean withChildren = !shownChildren(node).isEmpty();
		return new TreeNodeInfo<T>(id, node.level, withChildren, isVisible(node),
				withChildren && node.expanded);
	}

	private boolean isVisible(Node node)
	{
		// Walks up to the root: a node is visible only if every ancestor is expanded and shows it.
		// For a top-level node, only the root is checked, and the root itself is always visible.
		for (Node p = node.parent; p != null; node = p, p = p.parent) {
			if (!p.expanded || !shownChildren(p).contains(node))
				return false;
		}
		return true;
	}

	@Override
	public synchronized List<T> getChildren(T id)
	{
		List<T> result = new ArrayList<T>();
		// Returns all children in insertion order as a new list, whatever the lower-level setting.
		for (Node child : getNode(id).children)
			result.add(child.id);
		return result;
	}

	@Override
	public synchronized T getParent(T id)
	{
		Node parent = getNode(id).parent;
		// Both a top-level node and the root give null.
		return parent == null ? null : parent.id;
	}

	@Override
	public synchronized int getLevel(T id)
	{
		return getNode(id).level;
	}

	@Override
	public synchronized boolean isInTree(T id)
	{
		// Null counts as in the tree because it names the root.
		return id == null || _nodes.containsKey(id);
	}

	@Override
	public synchronized void addAfterChild(T parent, T newChild, T afterChild)
	{
		if (newChild == null)
			throw new TreeConfigurationException("A tree node must not be null");
		// Duplicates are rejected because the map keys nodes by id, so two equal ids would share
		// one map entry.
		if (_nodes.containsKey(newChild))
			throw new TreeConfigurationException("The node " + newChild + " is already in the tree");
		Node parentNode = getNode(parent);
		Node node = new Node(newChild, parentNode, parentNode.level + 1);
		int index = 0;
		if (afterChild != null)
			index = parentNode.children.indexOf(getNode(afterChild)) + 1;
		parentNode.children.add(index, node);
		_nodes.put(newChild, node);
		internalDataSetChanged();
	}

	@Override
	public synchronized void expandDirectChildren(T id)
	{
		// Only this node's flag is set. Descendants keep their own flags, so subtrees closed
		// earlier stay closed.
		getNode(id).expanded = true;
		internalDataSetChanged();
	}

	@Override
	public synchronized void expandEverythingBelow(T id)
	{
		// Opens the node and, recursively, every node below it.
		setExpanded(getNode(id), true);
		internalDataSetChanged();
	}

	@Override
	public synchronized void collapseChildren(T id)
	{
		Node node = getNode(id);
		// Closes the node and its whole subtree; with null, this reaches every node through the
		// root.
		setExpanded(node, false);
		// the root itself stays open, so its direct children remain visible
		_root.expanded = true;
		internalDataSetChanged();
	}

	private void setExpanded(Node node, boolean expanded)
	{
		node.expanded = expanded;
		for (Node child : node.children)
			setExpanded(child, expanded);
	}

	@Override
	public synchronized List<T> getExpanded()
	{
		List<T> result = new ArrayList<T>();
		// The walk starts at the root's children, so the root itself is never listed.
		addExpanded(_root, result);
		return result;
	}

	private void addExpanded(Node node, List<T> result)
	{
		for (Node child : node.children) {
			// Only nodes with real children count, whatever the lower-level setting, so a leaf's
			// flag is ignored. The subtree of a collapsed node is skipped even if flags below it
			// are set.
			if (child.expanded && !child.children.isEmpty()) {
				result.add(child.id);
				addExpanded(child, result);
			}
		}
	}

	@Override
	public synchronized int getVisibleCount()
	{
		return getVisibleList().size();
	}

	@Override
	public synchronized List<T> getVisibleList()
	{
		// The cached list itself is returned, so callers must not change it. A change replaces the
		// cache instead of clearing it, so a list a caller already holds keeps its old contents.
		if (_visibleCache == null) {
			_visibleCache = new ArrayList<T>();
			addVisible(_root, _visibleCache);
		}
		return _visibleCache;
	}

	private void addVisible(Node node, List<T> result)
	{
		// A collapsed node adds nothing below it, but its parent's loop still adds the node
		// itself.
		if (!node.expanded)
			return;
		for (Node child : shownChildren(node)) {
			result.add(child.id);
			// Depth-first order puts each child right before its shown descendants, which is the
			// row order.
			addVisible(child, result);
		}
	}

	@Override
	public synchronized void clear()
	{
		// All nodes are dropped, while registered observers and the lower-level setting stay.
		_nodes.clear();
		_root.children.clear();
		internalDataSetChanged();
	}

	@Override
	public void refresh()
	{
		internalDataSetChanged();
	}

	private void internalDataSetChanged()
	{
		_visibleCache = null;
		// The loop runs over a copy, so an observer may register or unregister during its callback
		// without a ConcurrentModificationException.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(_observers))
			observer.onChanged();
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer)
	{
		// Observers are kept in a set, so registering the same observer twice still gives one
		// callback per change.
		_observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(DataSetObserver observer)
	{
		_observers.remove(observer);
	}
}
