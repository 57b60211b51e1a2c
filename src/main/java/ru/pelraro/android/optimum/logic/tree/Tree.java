/*
 * Wraps a root node and flattens the tree into a depth-first list.
 */
package ru.pelraro.android.optimum.logic.tree;

import java.util.ArrayList;
import java.util.List;

public class Tree<T extends INode<?>> {

	private T rootElement;

	public T getRootElement() {
		return rootElement;
	}

	public void setRootElement(T rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * Converts tree to a list of nodes.
	 */
	public List<T> toList() {
		List<T> list = new ArrayList<T>();
		walk( rootElement, list );
		return list;
	}

	public String toString() {
		return toList().toString();
	}

	/**
	 * Recursive preorder: each node precedes its descendants and children keep list order, so root
	 * R with children A and B gives R, A, B; recursion depth equals tree height.
	 */
	private void walk(T element, List<T> list) {
		list.add( element );
		for (INode<?> data: element.getChildren()) {
			@SuppressWarnings("unchecked")
			T d = (T) data;
			walk( d, list );
		}
	}

}
