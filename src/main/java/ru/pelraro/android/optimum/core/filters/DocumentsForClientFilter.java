/*
 * Adds a "date_period" filter, captioned with the not-set string, after the common type, status
 * and shipped-order filters. It saves under "DocumentsVisitFilter" unless a subclass overrides the
 * key, as DocumentsFilter does.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;

public class DocumentsForClientFilter extends DocumentsCommonFilter {

	@Override
	public String getSavingKey() {
		return "DocumentsVisitFilter";
	}
	public DocumentsForClientFilter(Context context, Bundle b) {
		super(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		super.createFilters(context);
		
		// дата
		String dateFilterCaption = context.getString(R.string.date);
		Filter dateFilter = new DatePeriodFilter(dateFilterCaption, context.getString(R.string.not_set));
		
		String key = "date_period";
		addFilter(key, dateFilter);		
	}

}
