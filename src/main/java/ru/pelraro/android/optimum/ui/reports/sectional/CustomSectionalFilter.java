/*
 * Offers the report dates from Documents.getReportDocumentDates as a selectable filter and turns
 * the chosen entry back into a Date. Each date is wrapped in a DateValue whose id is its index in
 * that list and whose caption is the formatted date. A default value with id -1 and no date stands
 * for no choice. The constructor builds and registers the single EnumerableFilter, and
 * getReportDate reads its current value.
 */
package ru.pelraro.android.optimum.ui.reports.sectional;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;

/**
 * Report date filter for the custom sectional report.
 */
public class CustomSectionalFilter extends CompositeFilter {
	
	public static final String KEY_DATE = "key_date";
	private EnumerableFilter _dateFilter;
	
	private static class DateValue extends EnumerableFilter.Value {

		private Date _date;
		
		public DateValue(int id, Date date, String value) {
			super(id, value);
			_date = date;
		}
		
		public Date date() {
			return _date;
		}
		
		@Override
		public boolean equals(Object aObject) {
			if (aObject == this) return true;
			
			if (aObject == null || aObject.getClass() != getClass())
				return false;
			
			DateValue value = (DateValue)aObject;
			
			// A value without a date matches only itself, through the identity check above, so the
			// default entry never equals a listed date.
			if (_date == null)
				return false;
			
			if (!_date.equals(value._date))
				return false;
				
			return super.equals(aObject);
		}
	}
	
	public CustomSectionalFilter() {
		String dateCaption = OptimumApplication.app().getString(R.string.custom_report_date_filter);
		ArrayList<DateValue> dateValues = new ArrayList<DateValue>();
		ArrayList<Date> dates = Documents.getReportDocumentDates();
		if (dates != null) {
			for (int i = 0; i < dates.size(); ++i) {
				Date date = dates.get(i);
				dateValues.add(new DateValue(i, date, ToString.date(date)));
			}
		}
		DateValue defDate = new DateValue(-1, null, OptimumApplication.app().getString(R.string.not_set));
		_dateFilter = new EnumerableFilter(dateCaption, (List<? extends IValue>)dateValues, (IValue)defDate);
		_dateFilter.setValue(dateValues.isEmpty() ? 0 : 1);
		addFilter(_dateFilter);
	}
	
	public Date getReportDate() {
		IValue value = _dateFilter.getValue();
		// Every value in the filter, listed or default, is a DateValue, so the cast holds. The
		// default yields null, which CustomSectionalReport treats as nothing to build.
		return ((DateValue)value).date();
	}

}
