/*
 * Stores key-value pairs and ties each key to a dense index from 0 to size-1 in first-insertion
 * order, so values can be read by key or by position. Nothing removes entries, so indexes never
 * shift, and putting an existing key replaces its value in place. For example, put("a", true),
 * put("b", false), put("a", false) gives size 2, with keyAt(0) "a" and valueAt(0) false.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ItemMap<K, V> implements Iterable<Pair<K, V>> {
	private final HashMap<K, Integer> _keys;
	private final HashMap<Integer, K> _keysIndexes;
	private final List<V> _values;

	public ItemMap() {
		_keys = new HashMap<>();
		_keysIndexes= new HashMap<>();
		_values = new ArrayList<>();
	}

	/**
	 * Copies both maps and the value list but not the keys or values themselves, so later puts on
	 * either map leave the other unchanged.
	 */
	ItemMap(ItemMap<? extends K, ? extends V> items) {
		_keys = new HashMap<>(items._keys);
		_keysIndexes = new HashMap<>(items._keysIndexes);
		_values = new ArrayList<>(items._values);
	}

	public void put(K key, V item) {
		Integer index = _keys.get(key);
		if (index != null) {
			_values.set(index, item);
		}
		else {
			index = _keys.size();
			_keys.put(key, index);
            _keysIndexes.put(index, key);
			_values.add(item);
		}
	}

	boolean containsKey(K key) {
		return _keys.containsKey(key);
	}

	public int size() {
		return _keys.size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}


	public Collection<V> values() {
		return new ArrayList<>(_values);
	}

	Collection<K> keys() {
		return new ArrayList<>(_keys.keySet());
	}

    public K keyAt(int position) {
        return _keysIndexes.get(position);
    }
	
	public V valueAt(int position) {
		return _values.get(position);
	}

	void setValueAt(int position, V value) {
		_values.set(position, value);
	}

	@Override
	public Iterator<Pair<K, V>> iterator() {
		return new Iterator<Pair<K, V>>() {
			private final Iterator<K> _keysIterator = _keys.keySet().iterator();
			@Override
			public boolean hasNext() {
				return _keysIterator.hasNext();
			}

            @Override
            public Pair<K, V> next() {
                K key = _keysIterator.next();
                Integer keyIndex = _keys.get(key);
                if (keyIndex == null) {
                    keyIndex = 0;
                }
                V value = _values.get(keyIndex);
                return new Pair<K, V>(key, value);
            }
        };
	}
}
