/*
 * Defines what the tree adapters use from a tree store: they read node info and the visible list
 * and change expansion. Registered DataSetObservers are told after each change, so lists can
 * redraw.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds a tree of elements and which of its nodes are expanded. A null id means the invisible root.
 */
public interface TreeStateManager<T>
{
	TreeNodeInfo<T> getNodeInfo(T id);

	List<T> getChildren(T id);

	T getParent(T id);

	int getLevel(T id);

	boolean isInTree(T id);

	/**
	 * Adds newChild under parent after afterChild (at the start when afterChild is null).
	 */
	void addAfterChild(T parent, T newChild, T afterChild);

	void expandDirectChildren(T id);

	void expandEverythingBelow(T id);

	/**
	 * Collapses the children of id, or the whole tree when id is null.
	 */
	void collapseChildren(T id);

	List<T> getExpanded();

	/**
	 * This equals the size of getVisibleList, and the adapter uses it as its row count.
	 */
	int getVisibleCount();

	/**
	 * Ordered as the rows appear, with each node before its visible descendants.
	 */
	List<T> getVisibleList();

	void clear();

	void refresh();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
