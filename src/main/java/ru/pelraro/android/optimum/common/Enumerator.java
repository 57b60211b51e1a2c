package ru.pelraro.android.optimum.common;

import java.util.Iterator;

/**
 * Interface of simple iterator supporting reset functionality.
 * 
 */
public interface Enumerator<T> extends Iterator<T> {

	/**
	 * Moves to the first item of the iterator sequence.
	 */
	void first();

	/**
	 * Returns the current item of the iterator sequence.
	 * 
	 * @return current item
	 */
	T current();
}
