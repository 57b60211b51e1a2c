package ru.pelraro.android.optimum.baseui.filters.base;

import android.os.Bundle;

/**
 * Defines the base behavior of any filter.
 * <ul>
 * <li>{@link #append(String, Bundle)}
 * <li>{@link #getValueString()}
 * <li>{@link #isEmpty()}
 * <li>{@link #isDefault()}
 * <li>{@link #setDefault()}
 * <li>{@link #restore(Object)}
 * </ul>
 */
public interface IFilter {

	String name();

	/**
	 * Return separate filter values as single string, used as string
	 * representation of filter.
	 */
	String getValueString();

	/**
	 * Return is filter here by default, it is considered as filter value is
	 * inserted by default.
	 */
	boolean isDefault();

	/**
	 * Return is filter value empty or it didn't changed at all.
	 */
	boolean isEmpty();

	/**
	 * Resets the filter to its default value and returns a boolean result.
	 */
	boolean setDefault();

	/**
	 * Controls whether the filter is shown at all.
	 */
	boolean isVisible();

	boolean isEnabled();

	/**
	 * Returns true if filter value can be restored from application state.
	 */
	boolean isRestorable();

	/**
	 * Append filter value to bundle.
	 */
	void append(String name, Bundle args);

	/** Restore this filter value from bundle filter received from activity. */
	void restore(Object value);
}
