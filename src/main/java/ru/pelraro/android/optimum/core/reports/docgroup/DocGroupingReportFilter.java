/*
 * Defines the document-grouping report's filters: a date period, a document type chosen from a
 * fixed list, and a client chosen from the client list. Each is stored under the key that
 * DocGroupingReportView.update reads.
 */
package ru.pelraro.android.optimum.core.reports.docgroup;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;

public class DocGroupingReportFilter extends CompositeFilter {

	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_DOC_TYPE = "key_doc_type";
	public static final String KEY_CLIENT = "key_client";

	public DocGroupingReportFilter(Context context, Bundle bundle) {
		init(context, bundle);
	}

	@Override
	protected void createFilters(Context context) {

		addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(context
				.getString(R.string.report_docs_group_period), context
				.getString(R.string.not_set)));
		
		addFilter(KEY_DOC_TYPE, new EnumerableFilter(context
				.getString(R.string.report_docs_group_doc_type), loadDocumentTypes(), false));
		
		EnumerablesList clients = EnumerablesList.allValues(context,
				Persons.getClients());

		addFilter(KEY_CLIENT, new EnumerableFilter(context
				.getString(R.string.report_docs_group_client),
				clients));
	}

	private ArrayList<DocumentType> loadDocumentTypes() {
		// Document type ids offered, in display order. Ids that DocumentType.get cannot resolve
		// are dropped, so the list can be shorter than this array.
		final int[] types = { 1, 2, 0, 15, 223, 56 };

		ArrayList<DocumentType> listDocumentTypes = new ArrayList<DocumentType>();

		for (int docType : types) {
			DocumentType type = DocumentType.get(docType);
			if (type != null)
				listDocumentTypes.add(type);
		}
		return listDocumentTypes;
	}

}
