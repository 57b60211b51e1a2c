/*
 * Wraps one date filter so the cash report can read the selected date. The constructor adds only a
 * DateFilter, at index 0, which REPORT_DATE_FILTER indexes.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import java.util.Date;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;

public class CashReportFilter extends CompositeFilter
{
    private static final int REPORT_DATE_FILTER = 0;
    
    public static class Parameters
    {
        public String reportDateCaption;
    }
    
    public CashReportFilter(Parameters params)
    {
        this.addFilter(new DateFilter(params.reportDateCaption));
    }
    
    public Date getReportDate()
    {
        // The cast holds because index 0 is the DateFilter added in the constructor.
        DateFilter dateFilter = (DateFilter) getFilterAt(REPORT_DATE_FILTER);
        return dateFilter.getValue();
    }
}
