/*
 * Groups four report filters (document type, client and two dates) into one composite and gives
 * typed access to their current values. The index constants must match the order of the addFilter
 * calls in the constructor.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

public class DocumentsReportFilter extends CompositeFilter
{
	public static class Parameters
	{
		public String reportAllClients;
		public String reportAllDocTypes;
		public List<Person> clients;
		public List<DocumentType> documentTypes;
		
		public String reportDocTypeCation;
		public String reportClientCaption;
		public String reportDateFromCaption;
		public String reportDateToCaption;
	}
	
	
	public DocumentsReportFilter(Parameters parameters)
	{
		// Both enumerable filters get an all entry with id -1 alongside the real values.
		IValue all_clients = new EnumerableFilter.Value(-1,
				parameters.reportAllClients);

		IValue all_types = new EnumerableFilter.Value(-1,
				parameters.reportAllDocTypes);

		addFilter(new EnumerableFilter(parameters.reportDocTypeCation,
				parameters.documentTypes, all_types));

		addFilter(new EnumerableFilter(parameters.reportClientCaption,
				parameters.clients, all_clients));

		addFilter(new DateFilter(parameters.reportDateFromCaption));

		addFilter(new DateFilter(parameters.reportDateToCaption));
	}

	public DocumentType getDocumentType()
	{
		IValue value = ((EnumerableFilter) getFilterAt(REPORT_DOC_TYPE_FILTER)).getValue();
		// Any selected value that is not a DocumentType instance yields null; DocumentsReportData
		// maps that null to -1.
		if (value instanceof DocumentType)
			value = (DocumentType) value;
		else
			value = null;
		return (DocumentType) value;
	}

	public Person getClient()
	{
		IValue value = ((EnumerableFilter) getFilterAt(REPORT_CLIENT_FILTER)).getValue();
		// The same rule applies to clients: a value that is not a Person yields null.
		if (value instanceof Person)
			value = (Person) value;
		else
			value = null;
		return (Person) value;
	}

	public Date getReportDateFrom()
	{
		// The cast assumes the filter at this index is a DateFilter, as added in the constructor.
		return ((DateFilter) getFilterAt(REPORT_DATE_FROM_FILTER)).getValue();
	}

	public Date getReportDateTo()
	{
		return ((DateFilter) getFilterAt(REPORT_DATE_TO_FILTER)).getValue();
	}

	/**
	 * Positions of the sub-filters in addFilter order.
	 */
	private final static int REPORT_DOC_TYPE_FILTER = 0;
	private final static int REPORT_CLIENT_FILTER   = 1;
	private final static int REPORT_DATE_FROM_FILTER = 2;
	private final static int REPORT_DATE_TO_FILTER = 3;
}
