/*
 * Stores a node's data, its parent link and a child list that is created only when the first child
 * is added. Added and inserted children get their parent link pointed at this node. Structure
 * edits go through addChild, insertChildAt and removeChildAt, which change the stored list itself.
 */
package ru.pelraro.android.optimum.logic.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Частичная реализация интерфейса INode.
 * 
 * Территорию шаблона <code>T</code> можно представить
 * как данные, инкапсулируемые этим узлом дерева.
 */
public abstract class Node<T> implements INode<T> {
	
	/*
	 * Node data
	 */
	private T _data;
	
	/*
	 * Node parent
	 */
	private INode<T> _parent;
	
	/*
    * Node children
    */
	private List<INode<T>> _children;

	/**
	 * Конструктор.
	 */
	public Node() {
		super();
	}
	
	public Node(T data) {
		this();
		setData( data );
	}

	public void setParent(INode<T> parent) {
		_parent = parent;
	}

	public INode<T> getParent() {
		return _parent;
	}

	public boolean hasParent() {
		return _parent != null;
	}
	
	public List<INode<T>> getChildren() {
		// With no children yet, a new empty list is returned, so adding to it does not change this
		// node; use addChild instead.
		return _children == null ? new ArrayList<INode<T>>() : _children;
	}
	
	public void setChildren(List<INode<T>> children) {
		this._children = children;
	}

	public int getNumberOfChildren() {
		return ( _children == null ? 0 : _children.size() );
	}

	public void addChild(INode<T> child) {
		
		child.setParent(this);
		
		if (_children == null) {
			_children = new ArrayList<INode<T>>();
		}
		
		_children.add(child);
		
	}

	public void insertChildAt(int index, INode<T> child) 
			throws IndexOutOfBoundsException {
		
		// Valid indexes run from 0 to the child count; an index equal to the count appends, which
		// covers inserting at 0 into a node with no children.
		if (index == getNumberOfChildren()) {
			
		    // this is really an append
			addChild(child);
			return;
			
		} else {
			
			_children.get(index); //just to throw the exception, and stop here
			// The probe above runs first, so an out-of-range index leaves the child's parent link
			// untouched.
			child.setParent(this);
			_children.add(index, child);
			
		}
		
	}

	public void removeChildAt(int index) throws IndexOutOfBoundsException {
		_children.remove(index);
	}

	public T getData() {
		return _data;
	}

	public void setData(T data) {
		_data = data;
	}
	
	/**
	 * Prints one level only: data A with children B and C gives {A,[B,C]}; grandchildren are not
	 * shown.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getData().toString());
		sb.append(",[");
		int i = 0;
		for (INode<T> e:getChildren()) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(e.getData().toString());
			i++;
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}	
}
