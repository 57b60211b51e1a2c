/*
 * Offers two enumerable choices for CustomReport: a report document type and a report date. They
 * are added as sub-filters in that order, which is what the REPORT_TYPE_FILTER and
 * REPORT_DATE_FILTER indexes rely on. Each choice has a "not set" entry with id -1, and the date
 * entry of that kind carries a null date, which CustomReport treats as no selection. Dates are
 * wrapped in DateValue so the selected entry can be turned back into a Date.
 */
package ru.pelraro.android.optimum.ui.reports.custom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

/**
 * Filter for {@link CustomReport}.<br>
 *  
 */
public class CustomReportFilter extends CompositeFilter{

    /**
     * Indexes of the sub-filters in the composite; they must match the order of the addFilter
     * calls at the end of the constructor.
     */
    private static final int REPORT_TYPE_FILTER = 0;    
    private static final int REPORT_DATE_FILTER = 1;

    /**
     * A plain holder of captions and choices; the constructor tolerates null or empty lists.
     */
    public static class Parameters{
        public String reportTypeCaption;
        public ArrayList<DocumentType> types;
        public String noTypesCaption;
        public String reportDateCaption;
        public ArrayList<Date> dates;
        public String noDatesCaption;        
    }
    
    public CustomReportFilter(Parameters parameters) {
        ArrayList<EnumerableFilter.Value> valuesTypes = new ArrayList<EnumerableFilter.Value>();
        ArrayList<DateValue> valuesDates = new ArrayList<DateValue>();
        
        EnumerableFilter.Value emptyTypeValue = new EnumerableFilter.Value(-1, parameters.noTypesCaption);
        DateValue emptyDateValue = new DateValue(-1, null, parameters.noDatesCaption);

        //prepare data for the filters
        if (null != parameters.types) {
            for (DocumentType dt : parameters.types) {
                valuesTypes.add(new EnumerableFilter.Value(dt.id(), dt.name()));
            }
        }
        
        if (null != parameters.dates) {
            // Date entries get ids by list position, so three dates get ids 0, 1 and 2; the "not
            // set" entry uses -1, which no position can reach.
            int id = 0;
            for (Date date : parameters.dates) {
                valuesDates.add(new DateValue(id, date, ToString.date(date)));
                id++;
            }
        }
        
        // create sub-filters
        EnumerableFilter reportFilterTypes = new EnumerableFilter(parameters.reportTypeCaption,
                (List) parameters.types, (IValue) emptyTypeValue);
        EnumerableFilter reportFilterDates = new EnumerableFilter(parameters.reportDateCaption,
                (List) valuesDates, (IValue) emptyDateValue);

        if (null != parameters.types && !parameters.types.isEmpty()) {
            // select first value
            reportFilterTypes.setValue(1);
        }

        if (null != parameters.dates && !parameters.dates.isEmpty()) {
            // select first value
            reportFilterDates.setValue(1);
        }

        // Adding order fixes the sub-filter indexes: type first, then date.
        this.addFilter(reportFilterTypes);
        this.addFilter(reportFilterDates);
    }

    /**
     * @return report date
     */
    public Date getReportDate() {
        EnumerableFilter dateFilter = (EnumerableFilter) getFilterAt(REPORT_DATE_FILTER);
        IValue obj = dateFilter.getValue();
        // The cast holds because the date sub-filter is built only from DateValue entries,
        // including the empty one; when "not set" is selected, this returns null.
        return ((DateValue) obj).date();
    }
    
    /**
     * @return id of report type of document
     */
    public int getReportTypeID() {
        // Returns -1 when the "not set" type entry is selected.
        return ((EnumerableFilter) getFilterAt(REPORT_TYPE_FILTER)).getValue().id();
    }
    
    /**
     * @return name of report type of document
     */
    public String getReportTypeName() {
        return ((EnumerableFilter) getFilterAt(REPORT_TYPE_FILTER)).getValue().name();
    }
    
    /**
     * Carries the Date behind each date entry, since the base value holds only an id and a name.
     */
    private static class DateValue extends EnumerableFilter.Value {
        private Date _date;
        public DateValue(int id, Date date, String name) {
            super(id, name);
            _date = date;
        }
        
        public Date date() {
            return _date;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            DateValue v = (DateValue) obj;
            // Equal only when both dates are the same non-null date and the base equality also
            // holds, so the "not set" entry, whose date is null, equals only itself.
            return _date != null && _date.equals(v._date) && super.equals(obj);
        }
        
    }

}
