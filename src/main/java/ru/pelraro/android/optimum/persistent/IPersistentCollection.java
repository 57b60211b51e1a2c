/*
 * Empty marker typed by a key and by IPersistent values.
 */
package ru.pelraro.android.optimum.persistent;

public interface IPersistentCollection<K, V extends IPersistent> {
	
}
