package ru.pelraro.android.optimum.logic.tree;

import java.util.Collection;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.IPredicate;

/**
 * Базовый класс для классов, осуществляющих обход графа.
 */
public abstract class TreeIterator<T extends INode<?>> implements Iterator<T> {
	
	/*
	 * Node container for this iterator
	 */
	private Collection<T> _nodes;
	
	/*
	 * Root node (starting point of walking)
	 */
	protected T _root = null;
	
	/*
	 * Current node
	 */
	private T _current;

    /*
     * Visitor specifies what part of a diagram
     * must walk
     */
    private IPredicate<T> _visitor;

	protected TreeIterator(Collection<T> store, IPredicate<T> visitor, T root) {
		super();
		_nodes = store;
		_visitor = visitor;
		// The root passes through the visitor too; if rejected, the iterator is empty from the
		// start.
		add(root);
		_root = root;
	}
	
	public void reset() {
		// Restarts the walk from the root and drops any pending nodes.
		_nodes.clear();
		add( _root );
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return !_nodes.isEmpty();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public T next() {
		
		if (hasNext()) {

			_current = current();
			
			if (_current != null) {
				
				if (_current.getNumberOfChildren() > 0) {
					
					// Only children accepted by the visitor are queued, so a rejected node hides
					// its whole subtree.
					for (INode<?> e: _current.getChildren()) {
						@SuppressWarnings("unchecked")
						T child = (T) e;
						add(child);
					}
					
				}
				
			}
			
			return _current;
			
		} else {
			// Returns null instead of throwing NoSuchElementException when exhausted.
			return null;
		} 
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	protected abstract T current();
	
	protected abstract void push(T element);
	
	protected Collection<T> nodes() {
		return _nodes;
	}
	
	private void add(T e) {
		if( _visitor == null || _visitor.match(e) )
            push(e);
	}

	protected IPredicate<T> predicate() {
		return _visitor;
	}
	
}
