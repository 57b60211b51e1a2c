/*
 * Creates the card storage that a dashboard manager reads on each reload.
 */
package ru.pelraro.android.optimum.core.dashboard;

public interface IDashboardStorageFactory {
    IDashboardStorage createStorage();
}
