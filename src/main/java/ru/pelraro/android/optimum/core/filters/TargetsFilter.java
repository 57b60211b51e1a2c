/*
 * Extends the per-client target filter with a client choice: super.createFilters registers the
 * four base parts first, and then key_client is added with every client from Persons.getClients().
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Фильтр планов для всех клиентов
 * Поля:<br>
 * - диапазон дат активности<br>
 * - диапазон дат маршрутов<br>
 * - тип планирования<br>
 * - состояние цели<br>
 * - клиент<br>
 * 
 *
 */
public class TargetsFilter extends TargetsForClientFilter {

	public TargetsFilter(Context main, Bundle bundle) {
		super(main, bundle);
	}

	@Override
	protected void createFilters(Context main) {
		super.createFilters(main);

		addFilter("key_client",
				new EnumerableFilter(main.getString(R.string.target_filter_client), 
						EnumerablesList.allValues(main, Persons.getClients())));
	}

	@Override
	public String getSavingKey() {
		// This key differs from the parent's, since the parent has no getSavingKey override of its
		// own.
		return "TargetsFilter";
	}
}
