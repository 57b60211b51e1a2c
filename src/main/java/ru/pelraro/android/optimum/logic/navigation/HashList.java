/*
 * Stores at most one value per runtime class and keeps them in first-insertion order. Values can
 * be looked up by class or by position.
 */
package ru.pelraro.android.optimum.logic.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HashList<T> implements Iterable<T> {

    /**
     * A LinkedHashMap keeps a class's original position when add replaces its value.
     */
    private Map<Class<? extends T>, T> _map;
    private List<T> _valuesCache;

    HashList() {
        _map = new LinkedHashMap<>();
    }

    /**
     * Replaces any earlier value of the same class and returns it, or null if there was none. The
     * position cache is cleared because indexes are rebuilt from the map.
     */
    T add(T value) {
        dropValuesCache();
        Class<? extends T> key = (Class<? extends T>) value.getClass();
        return _map.put(key, value);
    }

    int size() { return _map.size(); }

    T get(int index) { return getValuesCache().get(index); }

    T get(Class<? extends T> key) { return _map.get(key); }

    int indexOf(T value) { return getValuesCache().indexOf(value); }

    /**
     * Returns -1 when no value of that class has been added.
     */
    int indexOf(Class<? extends T> key) { return indexOf(get(key)); }

    @Override
    public Iterator<T> iterator() { return getValuesCache().iterator(); }

    /**
     * Rebuilt lazily from the map on the first positional access after a change.
     */
    private List<T> getValuesCache() {
        if (_valuesCache == null) {
            _valuesCache = new ArrayList<>(_map.values());
        }

        return _valuesCache;
    }

    private void dropValuesCache() { _valuesCache = null; }

}
