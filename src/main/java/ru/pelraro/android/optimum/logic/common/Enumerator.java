package ru.pelraro.android.optimum.logic.common;

import java.util.Iterator;

/**
 * 
 * Iterator that also gives access to the current element
 * and can be rewound to the first one.
 */
public interface Enumerator<T> extends Iterator<T> {
	/**
	 * Returns the element last returned by next().
	 */
	T current();

	/**
	 * Rewinds so iteration starts again from the first element.
	 */
	void first();
}
