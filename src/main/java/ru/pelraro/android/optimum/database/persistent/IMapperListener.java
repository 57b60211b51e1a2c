/*
 * Callbacks for when a mapper materializes or dematerializes an object.
 */
package ru.pelraro.android.optimum.database.persistent;

public interface IMapperListener<T> {
	public void onMaterializeInstance(T object);
	public void onDematerializeInstance(T object);
}
