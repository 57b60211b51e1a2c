package ru.pelraro.android.optimum.logic.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.tree.TreeIterator;

/**
 * Predicated iterator. An iterator over a collection that
 * returns elements only matching specific criteria.
 *
 * @param <E> type of elements.
 */
public class PredicativeIterator<E> implements Iterator<E> {
	// Iterator, around which current one is wrapped
	private Iterator<E> _iterator;
	// Predicate used to check if the element is matching criteria or not
	private IPredicate<E> _predicate;
	// Current processed element. This field is protected to be accessible from children
	protected E _current;
	// Next element, matching criteria.
	private E _next;
	
	/**
	 * Constructor. Just saves passed parameters to private fields.
	 * @param aIterator - iterator to wrap.
	 * @param aPredicate - predicate, used to match elements.
	 */
	public PredicativeIterator(Iterator<E> aIterator, IPredicate<E> aPredicate) {
		this._iterator = aIterator;
		this._predicate = aPredicate;
	}
	
	/**
	 * Constructor. Creates instance of standard iterator from passed
	 * collection and initializes predicated iterator with it.
	 * @param aCollection - collection, for which iterator is build.
	 * @param aPredicate - predicate, used to match elements.
	 */
	public PredicativeIterator(Collection<E> aCollection, IPredicate<E> aPredicate) {
		this(aCollection.iterator(), aPredicate);
	}
	
	/**
	 * Private method to search for next matching element.
	 * 
	 * @return Next matching element, or null, if matching element was not found.
	 */
	private E iterate() {
		// Consumes the wrapped iterator until a match, so skipped elements are gone for good.
		E value;
		while (this._iterator.hasNext()) {
			value = this._iterator.next();
			if (this._predicate.match(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 * 
	 * @return {@code true} if wrapped iterator has matching elements,
	 * or {@code false} otherwise.
	 */
	@Override
	public boolean hasNext() {
		// Looks ahead one element, so hasNext may advance the wrapped iterator; repeated calls do
		// not skip anything.
		if (this._next == null) {
			this._next = this.iterate();
		}
		return this._next != null;
	}

	/**
	 * @see java.util.Iterator#next()
	 * 
	 * @return Next element, that corresponds to predicate.
	 */
	@Override
	public E next() {
		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}
		// The next match is fetched right away, so the wrapped iterator is always one match ahead
		// of the caller.
		this._current = this._next;
		this._next = this.iterate();
		return this._current;
	}

	/**
	 * @see java.util.Iterator#remove()
	 * 
	 * Unsupported but may be realized in child classes.
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only TreeIterator sources can be rewound; the cached look-ahead in _next is discarded, so
	 * iteration restarts from the first matching element.
	 */
	public void reset() {
		if (_iterator instanceof TreeIterator) {
			((TreeIterator)_iterator).reset();
			this._next = null;
		}
	}
}
