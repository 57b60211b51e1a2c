/*
 * List view that puts a fixed default value at index 0 in front of a backing list. Index n
 * therefore maps to backing index n - 1, and size is one more than the backing size. The default
 * cannot be removed, and adding an item equal to it changes nothing. The static factories choose
 * the default: a not-specified marker, an all-values marker, or the first supplied value, which is
 * then taken out of the supplied list. Callers read the list through get, size and the index
 * lookups.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;

public class EnumerablesList implements List<IValue> {
	private List<IValue> _values = null;
	private final IValue _default;
	
	public EnumerablesList(IValue def, List<? extends IValue> values) {
		_default = def;
		setContent(values);
	}
	
	public static EnumerablesList notSpecified(List<? extends IValue> values) {
		return new EnumerablesList(EnumerableValue.NOT_SPECIFIED, values);
	}
	
	public static EnumerablesList allValues(List<? extends IValue> values) {
		return new EnumerablesList(EnumerableValue.ALL_VALUES, values);
	}
	
	/**
	 * Null or empty input gives a not-specified default over a new empty list. Otherwise the first
	 * value becomes the default, named by toString for enums and by name() otherwise. That value
	 * is removed from the caller's list, which then backs this one directly.
	 */
	public static EnumerablesList firstAsDefault(List<? extends IValue> values) {
		EnumerablesList list;
		
		if ((values == null) || (values.size() == 0)) {
			Logger.warn(EnumerablesList.class.getName(), "Values is empty");
			list = new EnumerablesList(EnumerableValue.NOT_SPECIFIED, new ArrayList<IValue>());
		} else {
			IValue first = values.get(0);
			EnumerableValue defaultValue = new EnumerableValue(first.id(), 
					(first instanceof Enum) ? first.toString() : first.name());
			values.remove(first);
			list = new EnumerablesList(defaultValue, values);
		}
		
		return list;
	}
	
	@Deprecated
	public void setContent(List<? extends IValue> values) {
		if (values == null) {
			// A null list is replaced by an empty list.
			_values = new ArrayList<IValue>();
		} else {
			_values = (List<IValue>) values;
		}
	}
	
	@Override
	public void add(int location, IValue object) {
		// Location 0 is the default slot and is rejected; location 3 inserts at backing index 2.
		checkLocation(location);
		_values.add(location - 1, object);
	}

	@Override
	public boolean add(IValue object) {
		// Adding the default returns true without storing it, so it never appears twice.
		return !object.equals(_default) ? _values.add(object) : true;
	}

	@Override
	public boolean addAll(int location, Collection<? extends IValue> collection) {
		checkLocation(location);
		return _values.addAll(location - 1, collection);
	}

	@Override
	public boolean addAll(Collection<? extends IValue> collection) {
		return _values.addAll(collection);
	}

	@Override
	public void clear() {
		_values.clear();
	}

	@Override
	public boolean contains(Object object) {
		// The default always counts as contained, even though it is not in the backing list.
		return _default.equals(object) ? true : _values.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return _values.containsAll(collection);
	}

	@Override
	public IValue get(int location) {
		// get(0) returns the default, and get(1) returns the backing list's first element.
		return location == 0 ? _default : _values.get(location - 1);
	}

	@Override
	public int indexOf(Object object) {
		int index;
		if (_default.equals(object)) {
			index = 0;
		} else {
			// Backing indexes are shifted up by one; -1 for not found passes through unchanged.
			index = _values.indexOf(object);
			if (index >= 0) {
				index++;
			}
		}
		return index;
	}

	@Override
	public boolean isEmpty() {
		// Never empty, since the default always fills index 0.
		return false;
	}

	@Override
	public Iterator<IValue> iterator() {
		return null;
	}

	@Override
	public int lastIndexOf(Object object) {
		int index;
		if (_default.equals(object)) {
			index = 0;
		} else {
			index = _values.lastIndexOf(object);
			if (index >= 0) {
				index++;
			}
		}
		return index;
	}

	@Override
	public ListIterator<IValue> listIterator() {
		return null;
	}

	@Override
	public ListIterator<IValue> listIterator(int location) {
		return null;
	}

	@Override
	public IValue remove(int location) {
		checkLocation(location);
		return _values.remove(location - 1);
	}
	

	@Override
	public boolean remove(Object object) {
		if (!_default.equals(object)) {
			return _values.remove(object);
		} else {
			throw new IllegalArgumentException("Can't remove default value");
		}
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return _values.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return _values.retainAll(collection);
	}

	@Override
	public IValue set(int location, IValue object) {
		checkLocation(location);
		return _values.set(location - 1, object);
	}

	@Override
	public int size() {
		return _values.size() + 1;
	}

	@Override
	public List<IValue> subList(int start, int end) {
		// Bounds are shifted like indexes, so subList(1, 3) returns backing elements 0 and 1; the
		// default slot cannot be included.
		if ((start <= 0) || (end <= 0)) {
			throw new IllegalArgumentException("Params 'start', 'end' must be > 0");
		}
		return _values.subList(start - 1, end - 1);
	}

	@Override
	public Object[] toArray() {
		Object[] result = new Object[size()];
		result[0] = _default;
		// The default goes into slot 0 and the backing values are copied after it, matching the
		// index mapping.
		System.arraycopy(_values.toArray(), 0, result, 1, _values.size());
		return result;
	}

	@Override
	public <T> T[] toArray(T[] array) {
		throw new UnsupportedOperationException();
	}
	
	private void checkLocation(int location) {
		if (location < 1) {
			throw new IllegalArgumentException("Param 'location' must be > 0");
		}
	}
}
