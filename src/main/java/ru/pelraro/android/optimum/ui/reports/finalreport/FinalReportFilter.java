/*
 * Builds the final report's filter from three sub-filters: report type, start date and end date,
 * added in that order in the constructor. The getters fetch the sub-filters back by position, so
 * the index constants must follow the addFilter order. Each FinalReportTypes in the given
 * parameters becomes one choice of the type filter, and getReportType maps the selected choice
 * back to its enum constant.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

public class FinalReportFilter extends CompositeFilter
{
	/**
	 * Positions of the sub-filters in the order the constructor adds them. Adding, removing or
	 * reordering sub-filters requires these to change too.
	 */
	private static final int REPORT_TYPE_FILTER = 0;
	private static final int REPORT_START_DATE_FILTER = 1;
	private static final int REPORT_END_DATE_FILTER = 2;
	
	/**
	 * Overrides isDefault to always return false for the report type sub-filter.
	 */
	private static class FinalReportEnumerableFilter extends EnumerableFilter
	{
		public FinalReportEnumerableFilter(String caption, List<? extends IValue> values)
		{
			super(caption, values);
		}

		@Override
		public boolean isDefault()
		{
			return false;
		}
		
	}
	
	/** 
	 * Константы, которые инициализируют фильтр 
	 */
	public static class Parameters
	{		
		/**
		 * Each entry becomes one selectable choice, in array order. A null array makes the
		 * constructor throw when it loops over it.
		 */
		public FinalReportTypes[] types; 
		public String reportTypeCaption;
		public String reportStartDateCaption;
		public String reportEndDateCaption;
	}
	
	/** 
	 * Значения фильтра типа Перечисляемое 
	 */	
	public static class FinalReportTypeItem extends EnumerableFilter.Value
	{
		private FinalReportTypes _type;
		
		private FinalReportTypeItem(FinalReportTypes type)
		{
			// The enum ordinal becomes the value's id and getReportName() becomes its caption.
			super(type.ordinal(), type.getReportName());
			_type = type;
		}
		
		private FinalReportTypes getReportType()
		{
			return _type;
		}
	}

	public FinalReportFilter(Parameters params)
	{
		ArrayList<FinalReportTypeItem> values = new ArrayList<FinalReportTypeItem>();
		for (FinalReportTypes type : params.types)
		{
			values.add(new FinalReportTypeItem(type));
		}
		
		addFilter(new FinalReportEnumerableFilter(params.reportTypeCaption, values));
		addFilter(new DateFilter(params.reportStartDateCaption));
		addFilter(new DateFilter(params.reportEndDateCaption));
	}
	
	/**
	 * @return - Начальная дата отчета.
	 */
	public Date getReportStartDate()
	{
		DateFilter filter = (DateFilter) getFilterAt(REPORT_START_DATE_FILTER);
		return filter.getValue();
	}

	/**
	 * @return - Конечная дата отчета.
	 */
	public Date getReportEndDate()
	{
		DateFilter filter = (DateFilter) getFilterAt(REPORT_END_DATE_FILTER);
		return filter.getValue();
	}

	/**
	 * @return - Тип итогового отчета.
	 */
	public FinalReportTypes getReportType()
	{
		EnumerableFilter reportTypeFilter = (EnumerableFilter) getFilterAt(REPORT_TYPE_FILTER);
		// The cast holds because the constructor fills this sub-filter only with
		// FinalReportTypeItem values.
		FinalReportTypeItem item = (FinalReportTypeItem) reportTypeFilter.getValue();
		return item.getReportType();
	}

	/**
	 * @return - Название типа итогового отчета.
	 */
	public String getReportTypeName()
	{
		EnumerableFilter reportTypeFilter = (EnumerableFilter) getFilterAt(REPORT_TYPE_FILTER);
		// Returns the name of the selected value rather than the enum constant that getReportType
		// returns.
		return reportTypeFilter.getValue().name();
	}
	
}
