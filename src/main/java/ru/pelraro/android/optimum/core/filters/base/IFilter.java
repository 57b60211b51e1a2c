/*
 * Contract for every filter: a name and value text, writing its value into a Bundle under a key,
 * restoring from it, and checks for the default state.
 */
package ru.pelraro.android.optimum.core.filters.base;

import android.os.Bundle;

public interface IFilter {

	/**
	 * Получение названия фильтра
	 */
	public String name();

	public String getValueString();

	public void append(String key, Bundle bundle);

	public void restore(Object value);

    public boolean isEmpty();

    public boolean setDefault();

    public boolean isDefault();
}
