/*
 * Defines the cash report filter: one date field, defaulting to today, stored under KEY_DATE. The
 * constant is public so that CashReportView.update reads the chosen date from the bundle with the
 * same key.
 */
package ru.pelraro.android.optimum.core.reports.cash;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;

public class CashReportFilter extends CompositeFilter {
    
	public static final String KEY_DATE = "key_date";
    
    public CashReportFilter(final Context context, Bundle params) {
        super();
        init(context, params);
    }
    
    @Override
    protected void createFilters(final Context context) {
        addFilter(KEY_DATE, new DateFilter(context.getString(R.string.ReportDateCaption), DateUtils.nowDate(), false));
    }
}
