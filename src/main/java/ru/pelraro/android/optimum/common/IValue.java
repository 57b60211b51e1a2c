/*
 * Exposes an item's numeric id and its display name.
 */
package ru.pelraro.android.optimum.common;

public interface IValue {
	public int id();

	public String name();
}
