/*
 * Declares the report's only filter: a choice among clients, labeled with the contractor string
 * and stored under KEY_CLIENT.
 */
package ru.pelraro.android.optimum.core.reports.clientsheet;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Report filter. Only clients can be specified.
 */
public class ClientSheetReportFilter extends CompositeFilter {

	/**
	 * ClientSheetReportView reads the chosen client id from its bundle under this key.
	 */
	public final static String KEY_CLIENT = "key_client";

	public ClientSheetReportFilter(Context context, Bundle state) {
		init(context, state);
	}

	@Override
	protected void createFilters(Context context) {
		EnumerableFilter filter = 
			new EnumerableFilter(
					context.getString(R.string.contractor), Persons.getClients(), false);

		addFilter(KEY_CLIENT, filter);
	}
}
