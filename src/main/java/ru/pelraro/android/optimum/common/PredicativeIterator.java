/*
 * Filters any iterator through an IPredicate and returns only the elements it matches. hasNext
 * looks ahead to the next match and caches it in _next. next returns that match and immediately
 * looks ahead again, so the source is always one match ahead of the caller. reset rewinds only
 * TreeIterator sources.
 */
package ru.pelraro.android.optimum.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.logic.tree.TreeIterator;

/**
 * Wraps any iterator by adding predicate for iteration
 * 
 */
public class PredicativeIterator<E> implements Iterator<E> {

	private Iterator<E> _iterator;
	private IPredicate<E> _predicate;
	private E _next;
	protected E _current;

	public PredicativeIterator(final Iterator<E> iterator, final IPredicate<E> predicate) {
		_iterator = iterator;
		_predicate = predicate;
	}
	public PredicativeIterator(final Collection<E> collection, final IPredicate<E> predicate) {
		this(collection.iterator(), predicate);
	}

	/**
	 * Consumes source elements until one matches; returns null once the source is exhausted.
	 */
	private E iterate() {
		while(_iterator.hasNext()) {
			final E iterElem = _iterator.next();
			if (_predicate.match(iterElem))
				return iterElem;
		}
		return null;
	}

	@Override
	public boolean hasNext() {
		if (_next == null)
			_next = iterate();

		return _next != null;
	}
	@Override
	public E next() {
		if (!hasNext())
			throw new NoSuchElementException();
		// The returned element is also kept in the protected _current, where subclasses can read
		// it.
		_current = _next;
		_next = iterate();
		return _current;
	}
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only TreeIterator sources are rewound; the cached _next is cleared with them.
	 */
	public void reset() {
		if (_iterator instanceof TreeIterator<?>) {
			((TreeIterator<?>) _iterator).reset();
			_next = null;
		}
	}
}
