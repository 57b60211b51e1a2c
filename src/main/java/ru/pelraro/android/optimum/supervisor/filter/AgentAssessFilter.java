/*
 * Builds the filter set for agent assessments: a date period and a document type selector,
 * registered in the composite under fixed string keys. The document types are read from the
 * persistent store through the agent-actions query, so the selector shows whatever types are
 * stored when the filters are created.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentAssessFilter extends CompositeFilter {
	public AgentAssessFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
        // Both ends of the period start at the current date, so the default range covers a single
        // day.
        Date date = DateUtils.nowDate();
        DatePeriodFilter period = new DatePeriodFilter(
                ctx.getString(R.string.dlg_date),
                ctx.getString(R.string.not_set),
				date, date);
        String key = ctx.getString(R.string.type);
        ArrayList<DocumentType> types =
                PersistentFacade.getInstance().getCollection(DocumentType.class, DbOperations.getAgentActions());
        EnumerableFilter type = new EnumerableFilter(key, EnumerablesList.notSpecified(ctx, types));
        // These keys identify the sub-filters inside the composite, so code that reads the
        // selected values must use the same strings.
        addFilter("key_date_period", period);
        addFilter("key_doc_type",type);
	}
}
