/*
 * Marks objects that can report whether they are flagged as deleted.
 */
package ru.pelraro.android.optimum.persistent;

public interface IPersistent {
	public boolean isDeleted();
}
