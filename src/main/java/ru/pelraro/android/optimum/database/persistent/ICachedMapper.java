package ru.pelraro.android.optimum.database.persistent;

/**
 * Interface for mappers which usually operate with working set of elements and has inner cache of such elements.
 *
 */
public interface ICachedMapper {
    /**
     * Clears internal cache .
     */
    void clearCache();
}
