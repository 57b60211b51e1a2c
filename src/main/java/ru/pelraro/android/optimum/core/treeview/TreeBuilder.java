/*
 * Builds a tree in a TreeStateManager and remembers the last added node and its level, which
 * sequentiallyAddNextNode needs to find parents. Both adders go through addRelation, which appends
 * at the end of the parent's children. clear resets the manager and that memory together, so the
 * builder should be cleared before it is reused.
 */
package ru.pelraro.android.optimum.core.treeview;

/**
 * Fills a tree state manager: by explicit parent-child relations or node by node in display order
 * with their levels.
 */
public class TreeBuilder<T>
{
	private final TreeStateManager<T> _manager;
	private T _lastAddedId = null;
	private int _lastLevel = -1;

	public TreeBuilder(TreeStateManager<T> manager)
	{
		_manager = manager;
	}

	public void clear()
	{
		_manager.clear();
		_lastAddedId = null;
		_lastLevel = -1;
	}

	/**
	 * Adds child as the last child of parent (a null parent is the root).
	 */
	public synchronized void addRelation(T parent, T child)
	{
		java.util.List<T> children = _manager.getChildren(parent);
		// Appending after the current last child keeps the insertion order; with no children, null
		// puts the node first.
		T last = children.isEmpty() ? null : children.get(children.size() - 1);
		_manager.addAfterChild(parent, child, last);
		_lastAddedId = child;
		_lastLevel = _manager.getLevel(child);
	}

	/**
	 * Adds the next node in display order at the given level: its parent is the nearest earlier
	 * node one level up.
	 */
	public synchronized void sequentiallyAddNextNode(T id, int level)
	{
		if (_lastAddedId == null) {
			if (level != 0)
				throw new TreeConfigurationException("The first node must be at level 0, not " + level);
			addRelation(null, id);
			return;
		}
		if (level > _lastLevel + 1)
			throw new TreeConfigurationException("Node " + id + " at level " + level
					+ " skips a level after level " + _lastLevel);
		T parent = _lastAddedId;
		int parentLevel = _lastLevel;
		// Climbs from the last node until it is one level above the new node. For example, with
		// the last node at level 2 and a new node at level 1, two steps up give the level-0
		// ancestor as the parent; a new level-0 node climbs to null, the root.
		while (parentLevel >= level) {
			parent = _manager.getParent(parent);
			parentLevel--;
		}
		addRelation(parent, id);
	}
}
