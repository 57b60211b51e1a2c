package ru.pelraro.android.optimum.core.map.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one instance per concrete class and keeps insertion order, so list indexes match
 * the order of add calls.
 */
class HashList<T> implements Iterable<T> {
	private Map<Class<? extends T>, T> _map = new LinkedHashMap<>();
	private List<T> _valuesCache;

	T add(T object) {
		// Any add can change the value order, so the index list is rebuilt on the next read.
		dropValuesCache();
		Class<?> lookupClass = object.getClass();

		@SuppressWarnings("unchecked") Class<? extends T> safeCastClass = (Class<? extends T>) lookupClass;
		// Adding a second object of the same class replaces the first in place and returns the old
		// one.
		return _map.put(safeCastClass, object);
	}

	int size() {
		return _map.size();
	}

	T get(int index) {
		return getValuesCache().get(index);
	}

	T get(Class<? extends T> clazz) {
		return _map.get(clazz);
	}

	int indexOf(T object) {
		return getValuesCache().indexOf(object);
	}

	int indexOf(Class<? extends T> clazz) {
		// Gives -1 when no object of that class was added, since get returns null.
		return indexOf(get(clazz));
	}

	private List<T> getValuesCache() {
		if (_valuesCache == null)
			_valuesCache = new ArrayList<>(_map.values());
		return _valuesCache;
	}

	private void dropValuesCache() {
		_valuesCache = null;
	}

	@Override
	public Iterator<T> iterator() {
		return getValuesCache().iterator();
	}
}
