/*
 * An immutable snapshot that the manager builds for one node at call time. Later expand, collapse
 * or structure changes do not update it, so adapters ask for a new one on each bind.
 */
package ru.pelraro.android.optimum.core.treeview;

/**
 * What a tree row shows of one node: its element, level, whether it has children and is expanded.
 */
public class TreeNodeInfo<T>
{
	private final T _id;
	private final int _level;
	private final boolean _withChildren;
	/**
	 * Visible means that every ancestor is expanded and shows this node.
	 */
	private final boolean _visible;
	private final boolean _expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded)
	{
		_id = id;
		_level = level;
		_withChildren = withChildren;
		_visible = visible;
		// The in-memory manager passes false here for a node with no shown children, whatever that
		// node's own flag says.
		_expanded = expanded;
	}

	public T getId()
	{
		return _id;
	}

	public int getLevel()
	{
		return _level;
	}

	public boolean isWithChildren()
	{
		return _withChildren;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public boolean isExpanded()
	{
		return _expanded;
	}

	@Override
	public String toString()
	{
		return "TreeNodeInfo [id=" + _id + ", level=" + _level + ", withChildren=" + _withChildren
				+ ", visible=" + _visible + ", expanded=" + _expanded + "]";
	}
}
