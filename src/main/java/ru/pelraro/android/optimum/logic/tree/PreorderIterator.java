/*
 * Depth-first walk on a stack: TreeIterator pushes each popped node's children in list order, so
 * the last child comes out first. A root R with children A and B yields R, B, A.
 */
package ru.pelraro.android.optimum.logic.tree;

import java.util.Stack;

import ru.pelraro.android.optimum.common.IPredicate;

/**
 * Класс, осуществляющий обход дерева в глубину.
 */
public class PreorderIterator<T extends INode<?>> extends TreeIterator<T> {
	
	public PreorderIterator(T root) {
		this( root, null );
	}
	
	public PreorderIterator(T root, IPredicate<T> visitor) {
		super( new Stack<T>(), visitor, root );
	}
	
	@Override
	protected T current() {
		return nodes().pop();
	}

	@Override
	protected void push(T element) {
		nodes().push( element );
	}

	/**
	 * The cast holds because the constructor hands TreeIterator a Stack.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Stack<T> nodes() {
		return (Stack<T>) super.nodes();
	}
	
}
