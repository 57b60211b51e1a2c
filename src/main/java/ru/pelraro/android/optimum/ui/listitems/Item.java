package ru.pelraro.android.optimum.ui.listitems;

/**
 * Base interface for list items.
 *
 */
public interface Item {
}
