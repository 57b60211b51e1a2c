/*
 * Commit scope for a synchronization group's changes: the default, or the whole group at once.
 */
package ru.pelraro.optimum.integrity;

/**
 * How the changes of a synchronization group are committed.
 */
public enum GroupIntegrityMode {
    DEFAULT,
    GROUP_ENTIRELY
}
