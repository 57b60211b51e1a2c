/*
 * Wraps a single DateFilter, captioned from Parameters, in a CompositeFilter so that
 * DaySummaryReport can read the chosen date.
 */
package ru.pelraro.android.optimum.ui.reports.daysummary;

import java.util.Date;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;

/**
 * Filter for {@link DaySummaryReport}.<br>
 * 
 */
public class DaySummaryReportFilter extends CompositeFilter{

    /**
     * Index of the only sub-filter, the date filter added in the constructor.
     */
    private static final int REPORT_DATE_FILTER = 0;  
    
    public static class Parameters{
        public String reportDateCaption;
    }
    
    public DaySummaryReportFilter(Parameters parameters) {
        DateFilter dateFilter = new DateFilter(parameters.reportDateCaption);
        this.addFilter(dateFilter);
    }

    /**
     * @return filtered date of report
     */
    public Date getReportDate() {
        DateFilter dateFilter = (DateFilter) getFilterAt(REPORT_DATE_FILTER);
        // Returns whatever date the DateFilter currently holds, including the value it starts
        // with.
        return dateFilter.getValue();
    }
}
