/*
 * Defines the document-category report's filter as a composite with a single date-period filter,
 * stored under KEY_DATE_PERIOD, which DocCategoryReportView.update reads back from the bundle.
 */
package ru.pelraro.android.optimum.core.reports.doccategory;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;

public class DocCategoryReportFilter extends CompositeFilter {
    public static final String KEY_DATE_PERIOD = "key_date_period";

    public DocCategoryReportFilter(Context context, Bundle bundle) {
        init(context, bundle);
    }

    @Override
    protected void createFilters(Context context) {
        addFilter(
                KEY_DATE_PERIOD,
                new DatePeriodFilter(context
                        .getString(R.string.report_doc_category_date), context
                        .getString(R.string.not_set)));
    }
}
