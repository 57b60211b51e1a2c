/*
 * Holds the four filters of the document grouping report (start date, end date, document type and
 * client) and reads back the chosen values. The index constants must match the order in which the
 * constructor adds the filters, since each getter fetches its filter by position and casts it. The
 * client filter carries an extra all-clients value with id -1, which getClient turns into null
 * because it is not a Person.
 */
package ru.pelraro.android.optimum.ui.reports.docgroup;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

public class DocGroupingReportFilter extends CompositeFilter {

	public static class Parameters {
		public String reportDateFromCaption;
		public String reportDateToCaption;
		public String reportDocTypeCation;
		public String reportClientCaption;
		public String reportAllClients;
		public List<Person> clients;
		public List<DocumentType> documentTypes;
	}

	private static final int REPORT_DATE_FROM_FILTER = 0;
	private static final int REPORT_DATE_TO_FILTER = 1;
	private static final int REPORT_DOC_TYPE_FILTER = 2;
	private static final int REPORT_CLIENT_FILTER = 3;
	
	public DocGroupingReportFilter(Parameters params) {

		IValue allClients = 
			new EnumerableFilter.Value(-1, params.reportAllClients);

		addFilter(new DateFilter(params.reportDateFromCaption));
		addFilter(new DateFilter(params.reportDateToCaption));
		addFilter(new DocTypeFilter(params.reportDocTypeCation, params.documentTypes));
		addFilter(new EnumerableFilter(params.reportClientCaption, params.clients, allClients));
	}
	
	public Date getReportDateFrom() {
		DateFilter filter = (DateFilter)getFilterAt(REPORT_DATE_FROM_FILTER);
		return filter.getValue();
	}

	public Date getReportDateTo() {
		DateFilter filter = (DateFilter)getFilterAt(REPORT_DATE_TO_FILTER);
		return filter.getValue();
	}
	
	public DocumentType getDocumentType() {
		EnumerableFilter filter = (EnumerableFilter)getFilterAt(REPORT_DOC_TYPE_FILTER);
		IValue value = filter.getValue();
		// The cast holds only while documentTypes lists DocumentType values.
		return (DocumentType)value;
	}
	
	public Person getClient() {
		EnumerableFilter filter = (EnumerableFilter)getFilterAt(REPORT_CLIENT_FILTER);
		IValue value = filter.getValue();
		if (value instanceof Person) {
			return (Person)value;
		}
		return null;
	}
	
	/**
	 * Document-type filter with null as its catch-all value and isDefault always false, so a
	 * concrete type is chosen for the report query, which calls _docType.id().
	 */
	private class DocTypeFilter extends EnumerableFilter {

		public DocTypeFilter(String name, List<? extends IValue> values) {
			super(name, values, null);
		}

		@Override
		public boolean isDefault() {
			return false;
		}
	}
}
