/*
 * Defines the filter for the documents reports and the Bundle keys that DocumentsReportData and
 * DocSummaryReportData read back. createFilters builds a client selector from
 * Persons.getClients(), a document type selector from the database, and a date period filter. Each
 * one is registered under its matching key. A null document type list from the database becomes an
 * empty list, so the selector is still built.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/*
 * 	Filter for documents report: client, document type and date period.
 */


public class DocumentsReportFilter extends CompositeFilter {
	
	/**
	 * These keys are shared contract strings; renaming one breaks the lookups in both report data
	 * classes.
	 */
	public  static final String KEY_CLIENT = "key_client";
	public  static final String KEY_DOCTYPE = "key_doctype";
	public  static final String KEY_DATE_PERIOD = "key_date_period";
	
	public DocumentsReportFilter(Context context, Bundle initialParameters) {
		init(context, initialParameters);
	}

	@Override
	protected void createFilters(Context context) {
		EnumerablesList selClientType = EnumerablesList.allValues(context, Persons.getClients());
		EnumerablesList selDocType = EnumerablesList.allValues(context, loadDocumentTypes());

		EnumerableFilter clientFilter = new EnumerableFilter(context.getString(R.string.report_docs_filter_client), selClientType);
		EnumerableFilter docTypeFilter = new EnumerableFilter(context.getString(R.string.report_docs_filter_doc_type), selDocType);
		// The second string is the text shown while no period is chosen.
		DatePeriodFilter dateFilter = new DatePeriodFilter(context.getString(R.string.report_docs_filter_dates), context.getString(R.string.not_set));
		
		// Each filter is registered under the key the report data uses to read its value.
		addFilter(KEY_CLIENT, clientFilter);
		addFilter(KEY_DOCTYPE, docTypeFilter);
		addFilter(KEY_DATE_PERIOD, dateFilter);		
	}
	
	private ArrayList<DocumentType> loadDocumentTypes() {
		DbOperation dbo = DbOperations.getAllDocumentTypes();
		ArrayList<DocumentType> result = PersistentFacade.getInstance().getCollection(DocumentType.class, dbo);
		// A null collection is replaced by an empty list before it is passed to allValues.
		if(result == null) {
			result = new ArrayList<DocumentType>();
		}
		return result;
	}
}
