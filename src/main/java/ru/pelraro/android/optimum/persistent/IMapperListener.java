/*
 * Callbacks that DbMapper fires after building an object from a row and when put is called.
 */
package ru.pelraro.android.optimum.persistent;

public interface IMapperListener<T> {
	void onMaterializeInstance(T instance);
	void onDematerializeInstance(T instance);
}
