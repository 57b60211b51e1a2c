/*
 * Looks up a Value by name and the value type the caller wants.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

public interface IStorage {
    public Value getValue(String typeName, Value.Type type);
}
