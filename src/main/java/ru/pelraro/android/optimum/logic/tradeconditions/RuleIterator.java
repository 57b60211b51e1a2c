/*
 * Walks a list of rules by index, over the list it was given. next returns the current rule and
 * advances, current reads without advancing, and first rewinds to the start. Removal is not
 * supported.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.logic.common.Enumerator;

public class RuleIterator<T extends IRule<?>> implements Enumerator<T>{

	private final List<T> _list;
	private int _position = 0;

	public RuleIterator(List<T> list) {
		_list = list;		
	}

	@Override
	public T current() {
		if (hasNext() == false)
			throw new NoSuchElementException();
		return _list.get(_position);
	}

	@Override
	public boolean hasNext() {
		return  _position < _list.size();
		
	}

	@Override
	public T next() {
		if (hasNext() == false)
			throw new NoSuchElementException();
		return _list.get(_position++);
	}

	@Override
	public void first() {
		_position = 0;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
