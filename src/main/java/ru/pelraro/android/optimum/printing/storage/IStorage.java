/*
 * Lookup contract: a key and a requested type map to one Value.
 */
package ru.pelraro.android.optimum.printing.storage;

public interface IStorage {
	Value getValue(final String fieldType, final Value.Type type);
}
