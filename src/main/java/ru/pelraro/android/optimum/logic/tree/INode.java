package ru.pelraro.android.optimum.logic.tree;

import java.util.List;

/**
 * Типовой интерфейс узла дерева.
 * 
 * Интерфейс описывает свойства типового узла дерева
 * значений типа <code>T</code> 
 */
public interface INode<T> {
	
	public int id();

	/*
	 * Parent node
	 */
	public void setParent(INode<T> parent);
	/**
	 * Null for a root node.
	 */
	public INode<T> getParent();
	public boolean hasParent();
	
	/*
	 * List of children
	 */
	public List<INode<T>> getChildren();
	public void setChildren(List<INode<T>> children);
	
	/*
	 * Child node number related methods
	 */
	public int getNumberOfChildren();
	
	/**
	 * Implementations set the child's parent to this node.
	 */
	public void addChild(INode<T> child);
	/**
	 * An index equal to the child count appends; larger indexes throw.
	 */
	public void insertChildAt(int index, INode<T> child)
			throws IndexOutOfBoundsException;
	public void removeChildAt(int index) throws IndexOutOfBoundsException;
	
	/*
	 * Element data
	 */
	public T getData();
	public void setData(T data);
}
