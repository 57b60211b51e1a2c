/*
 * Supplies the array of columns for one kind of exported data.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

public interface IStorage {
	IField[] getFields();
}
