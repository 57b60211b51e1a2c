package ru.pelraro.android.optimum.gps.core;

import java.util.TreeMap;

/**
 * Sorted map with size limitation.
 * Removes the elements with the lowest keys.
 * 
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 * 
 */
public class LimitedHashMap<K, V> extends TreeMap<K, V> {
	
	private static final long serialVersionUID = 1L;
	private int _limit;

	/**
	 * @param limit limitation 
	 */
	public LimitedHashMap(int limit) {
		super();
		this._limit = limit;
	}
	
	/* (non-Javadoc)
	 * @see java.util.TreeMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value) {
		V result = super.put(key, value);
		// Trims after inserting, so with a limit of 3 and keys 1..4 present, key 1 is dropped; a
		// limit of 0 or less empties the map.
		while (this.size() > _limit) {
			this.remove(this.firstKey());
		}
		return result;
	}
}
