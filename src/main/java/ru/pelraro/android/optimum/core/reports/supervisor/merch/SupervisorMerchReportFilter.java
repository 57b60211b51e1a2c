/*
 * Builds the three filters whose keys SupervisorMerchReport reads. The date period defaults to the
 * first of the current month through now. The employee filter is a multi-select of team members,
 * and the document type filter is one choice among merchandising types only.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.merch;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Documents;

/**
 * Filter for the supervisor merchandising report.
 */
public class SupervisorMerchReportFilter extends CompositeFilter
{
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_AGENT = "key_agent";
	public static final String KEY_DOCTYPE = "key_doctype";

	public SupervisorMerchReportFilter(Context context, Bundle data)
	{
		init(context, data);
	}

	@Override
	protected void createFilters(Context context)
	{
		Calendar cal = Calendar.getInstance();
		// Only the day changes, so the start keeps the current time of day: running this on the
		// 15th at 10:30 gives the 1st at 10:30.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date df = cal.getTime();
		Date dt = new Date();

		List<Person> teamMembers = Persons.getTeamMembers();
		
		List<DocumentType> documentTypes = Documents.getDocumentTypes();
		Iterator<DocumentType> i = documentTypes.iterator();
		// The iterator's remove drops non-merchandising types while traversing without a
		// ConcurrentModificationException. It changes the list returned by getDocumentTypes
		// itself.
		while (i.hasNext())
		{
			DocumentType docType = i.next();
			if (!docType.isMerchandising())
			{
				i.remove();
			}
		}
		
		DatePeriodFilter datePeriodFilter = new DatePeriodFilter(
				context.getString(R.string.report_doc_category_date),
				context.getString(R.string.not_set), df, dt);
		MultiEnumerableFilter agentFilter = new MultiEnumerableFilter(context, context.getString(R.string.employee), teamMembers);
		EnumerableFilter docTypeFilter = new EnumerableFilter(
				context.getString(R.string.document_type_filter_caption),
				EnumerablesList.allValues(context, documentTypes));

		// These keys are the ones SupervisorMerchReport.loadData reads.
		addFilter(KEY_DATE_PERIOD, datePeriodFilter);
		addFilter(KEY_AGENT, agentFilter);
		addFilter(KEY_DOCTYPE, docTypeFilter);
	}
}
