/*
 * Walks a SparseArray by index and hands out each key/value pair as a Map.Entry that reads and
 * writes the array directly.
 */
package ru.pelraro.android.optimum.common;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Allows to iterate {@link SparseArray} using {@link Iterator} interface.
 *
 *
 * @param <T> Type of values stored in the {@link SparseArray}.
 */
public final class SparseArrayIterator<T> implements Iterator<Map.Entry<Integer, T>> {

    private final SparseArray<T> _array;

    private int _next;

    private int _current;

    /**
     * One entry object is reused for every position and reads through _current. An entry kept past
     * the next call to next() therefore shows the new position's key and value, and setValue
     * writes into the array at that index.
     */
    private final Map.Entry<Integer, T> _value = new Map.Entry<Integer, T>() {

        @Override
        public Integer getKey() {
            return _array.keyAt(_current);
        }

        @Override
        public T getValue() {
            return _array.valueAt(_current);
        }

        @Override
        public T setValue(final T object) {
            final T prev = getValue();
            _array.setValueAt(_current, object);
            return prev;
        }

    };

    public SparseArrayIterator(final SparseArray<T> array) {
        _next = _current = 0;
        _array = array;
    }

    @Override
    public boolean hasNext() {
        return _next < _array.size();
    }

    @Override
    public Map.Entry<Integer, T> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        _current = _next++;
        return _value;
    }

    @Override
    public void remove() {
        // _next goes back to the removed index; for example, after removing index 2 of 5, the
        // element formerly at index 3 is returned next.
        _array.remove(_value.getKey());
        // following entries shift down by one after removal
        _next = _current;
    }

}
