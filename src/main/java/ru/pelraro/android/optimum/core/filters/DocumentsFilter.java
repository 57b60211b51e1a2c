/*
 * Adds a client choice for the all-documents list. After the parent's type, status, shipped-order
 * and date filters, it adds "client_id" listing Persons.getClients() through allValues. It saves
 * under "DocumentsFilter" instead of the parent's key.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class DocumentsFilter extends DocumentsForClientFilter {

	@Override
	public String getSavingKey() {
		return "DocumentsFilter";
	}
	public DocumentsFilter(Context context, Bundle b) {
		super(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		super.createFilters(context);
		List<Person> clientsList = Persons.getClients();
		Filter clientFilter = new EnumerableFilter(
				context.getString(R.string.event_client),
				EnumerablesList.allValues(context, clientsList));
		addFilter("client_id", clientFilter);
	}

}
