/*
 * Builds the last-sales filters: a choice of document type limited to sales document types, and a
 * choice over all clients. Both lists go through allValues. The document type filter is
 * constructed with the extra true argument, and the client filter is not.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class LastSalesFilter extends CompositeFilter {

	public static final String KEY_DOCUMENT_TYPE = "key_document_type";
	public static final String KEY_CLIENT_ID = "key_client_id";

	public LastSalesFilter(Context context, Bundle b) {
		init(context, b);
	}

	@Override
	protected void createFilters(Context context) {

		// The sales-types query from DbOperations runs through the PersistentFacade singleton and
		// returns DocumentType rows, which form the list shown in the filter.
		ArrayList<DocumentType> docTypes = PersistentFacade.getInstance()
		.getCollection(DocumentType.class, DbOperations.getDocumentTypesSales());

		String title = context.getResources().getString(
				R.string.document_type_filter_caption);
		EnumerableFilter enumerableFilter = new EnumerableFilter(title,
				EnumerablesList.allValues(context, docTypes), true);
		addFilter(KEY_DOCUMENT_TYPE, enumerableFilter);

		// The client filter reuses the enumerableFilter variable, and it is added under its own
		// key so it does not replace KEY_DOCUMENT_TYPE.
		List<Person> clientsList = Persons.getClients();
		enumerableFilter = new EnumerableFilter(
				context.getString(R.string.messages_filter_client),
				EnumerablesList.allValues(context, clientsList));
		addFilter(KEY_CLIENT_ID, enumerableFilter);

	}
}
