/*
 * Builds the settings for the final report: a report type choice and a date period. Which types
 * are offered depends on Report.getOption1044(): when it returns 1, the five-entry extended list
 * is used, and otherwise the seven-entry standard list. Each type is offered by its enum ordinal
 * together with its localized name.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class FinalReportFilter extends CompositeFilter
{
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_TYPE = "key_type";
	
	/**
	 * The standard list splits credit sales into cash and cashless and also offers PAY.
	 */
	private static FinalReportTypes[] standardTypes = new FinalReportTypes[] {
		FinalReportTypes.SUMMARY,
		FinalReportTypes.WARE,
		FinalReportTypes.SALES_CASH,
		FinalReportTypes.SALES_CREDIT_CASH,
		FinalReportTypes.SALES_CREDIT_CASHLESS,
		FinalReportTypes.DEL,
		FinalReportTypes.PAY,
	};

	/**
	 * The extended list has a single SALES_CREDIT entry and no PAY.
	 */
	private static FinalReportTypes[] extendedTypes = new FinalReportTypes[] {
		FinalReportTypes.SUMMARY,
		FinalReportTypes.WARE,
		FinalReportTypes.SALES_CASH,
		FinalReportTypes.SALES_CREDIT,
		FinalReportTypes.DEL,
	};
	
	public FinalReportFilter(Context context, Bundle settings)
	{
		init(context, settings);
	}
	
	@Override
	protected void createFilters(Context context)
	{
		FinalReportTypes[] types = Report.getOption1044() == 1 ? extendedTypes : standardTypes;
		
		List<EnumerableValue> enumerables = new ArrayList<EnumerableValue>(types.length);
		for (FinalReportTypes type : types) {
			String name = type.getReportName(context);
			// Values are enum ordinals, so reordering the constants of FinalReportTypes changes
			// the number each type gets.
			EnumerableValue value = new EnumerableValue(type.ordinal(), name);
			enumerables.add(value);
		}
		
		// The type filter goes in first, so it is added ahead of the date period filter.
		addFilter(KEY_TYPE, new EnumerableFilter(context.getString(R.string.custom_report_type_filter), enumerables, true));
		
		addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(context.getString(R.string.custom_report_date_filter), 
				context.getString(R.string.not_set)));
	}
}
