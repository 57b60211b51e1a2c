/*
 * Walks a SparseArray by index, from 0 to size() - 1, returning one shared Map.Entry view whose
 * key and value read slot _current. Every next call returns that same entry object, so a kept
 * reference shows later positions. remove deletes the current key and steps back, so the entry
 * that shifts into the freed slot is visited next.
 */
package ru.pelraro.android.optimum.common.util;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Итератор для {@link android.util.SparseArray}.
 */
public final class SparseArrayIterator<T> implements Iterator<Map.Entry<Integer, T>> {

    private int _current = 0;
    private int _next = 0;

    private final SparseArray<T> _array;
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
        public T setValue(T value) {
            T oldValue = getValue();
            _array.setValueAt(_current, value);
            return oldValue;
        }
    };

    public SparseArrayIterator(SparseArray<T> array) {
        this._array = array == null ? new SparseArray<T>() : array;
    }

    @Override
    public boolean hasNext() {
        return _next < _array.size();
    }

    @Override
    public Map.Entry<Integer, T> next() {
        if(!hasNext()) {
            throw new NoSuchElementException();
        }

        // _current is the slot the entry view reads, and _next is the slot to visit after it.
        _current = _next++;
        return _value;
    }

    @Override
    public void remove() {
        _array.remove(_value.getKey());
        // following entries shift one index down after removal
        _next = _current;
    }
}
