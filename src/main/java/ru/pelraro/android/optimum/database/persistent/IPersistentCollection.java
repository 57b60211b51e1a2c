/*
 * Empty marker interface keyed by K over persistent values V.
 */
package ru.pelraro.android.optimum.database.persistent;

public interface IPersistentCollection<K, V extends IPersistent>
{
}
