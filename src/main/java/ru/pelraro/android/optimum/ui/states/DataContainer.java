/*
 * Holds loosely typed values under arbitrary keys, such as class objects or string flags, so one
 * state can pass parameters to the next.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.HashMap;

public class DataContainer {

	private HashMap<Object, Object> _data = new HashMap<Object, Object>();
	
	public void put(Object key, Object value) {
		_data.put(key, value);
	}
	
	public Object get(Object key) {
		return _data.get(key);
	}
	
	public int getInt(Object key, int defValue) {
		Object obj = _data.get(key);
		// A missing key or a stored null yields defValue. A value of another type throws
		// ClassCastException.
		return obj != null ? ((Integer) obj).intValue() : defValue; 
	}
	
	public boolean getBool(Object key, boolean defValue) {
		Object obj = _data.get(key);
		return obj != null ? ((Boolean) obj).booleanValue() : defValue; 		
	}
	
	public String getString(Object key, String defValue) {
		Object obj = _data.get(key);
		return obj != null ? ((String) obj) : defValue;
	}
}
