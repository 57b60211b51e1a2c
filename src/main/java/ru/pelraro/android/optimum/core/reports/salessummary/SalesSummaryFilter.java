/*
 * Composite filter offering a client choice and a date period, the two parameters Data.loadData
 * reads. Each sub-filter is registered under KEY_CLIENTID or KEY_DATE_PERIOD, the same constants
 * Data uses as Bundle keys.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;

public class SalesSummaryFilter extends CompositeFilter
{
	/**
	 * Data reads this key with getInt and a default of -1.
	 */
	public static final String KEY_CLIENTID = "key_client_id";
	/**
	 * Data reads this key as a serialized DatePeriod and treats its absence as no date bounds.
	 */
	public static final String KEY_DATE_PERIOD = "key_date_period";

	public SalesSummaryFilter(Context context, Bundle parameters)
	{
        init(context, parameters);
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.filters.base.CompositeFilter#createFilters(android.content.Context)
     */
    @Override
    protected void createFilters(Context context)
    {
        // The client list is taken from Persons.getClients when the filters are created.
        addFilter(KEY_CLIENTID, new EnumerableFilter(context.getString(R.string.client),
                Persons.getClients(), false));
        addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(context
                .getString(R.string.ReportDateCaption), context.getString(R.string.not_set)));
    }
}
