/*
 * Offers two pick-lists for the custom report, one for document type and one for document date,
 * and turns the chosen date index into a timestamp. createFilters loads the available types and
 * dates once and registers both lists. The dates are kept in _dates because the date list hands
 * back only an index. getBundle maps that index back through _dates, so the order built in
 * generateDateValues must match _dates.
 */
package ru.pelraro.android.optimum.core.reports.custom;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class CustomReportFilter extends CompositeFilter {
	
	/**
	 * These bundle keys are read by CustomReport.loadData. KEY_DATE holds a list index inside the
	 * filter, but a millisecond time after getBundle.
	 */
	public static final String KEY_DOC_TYPE = "key_doc_type";
	public static final String KEY_DATE = "key_date";
	
	/**
	 * Kept in the same order as the date list values, so value id i stands for _dates.get(i).
	 */
	private ArrayList<Date> _dates;
	
	public CustomReportFilter(Context context, Bundle initialValues) {
		init(context, initialValues);
	}
	
	@Override
	protected void createFilters(Context context) {
		
		final ArrayList<DocumentType> types = 
			Documents.getReportDocumentTypes();
		_dates = Documents.getReportDocumentDates();
		// If either list is null or empty, neither filter is added.
		if (_dates == null || _dates.isEmpty() || 
				types == null || types.isEmpty()) {
			return;
		}
		
		final String captionDate = context.getString(R.string.custom_report_date_filter);
		final String captionDocType = context.getString(R.string.custom_report_type_filter);
		
		EnumerableFilter docTypes = new EnumerableFilter(captionDocType, 
				EnumerablesList.notSpecified(context, types));
		EnumerableFilter docDates = new EnumerableFilter(captionDate,
				EnumerablesList.notSpecified(context, generateDateValues()));
		
		addFilter(KEY_DATE, docDates);
		addFilter(KEY_DOC_TYPE, docTypes);
	}
	
	private List<EnumerableValue> generateDateValues() {
		
		final ArrayList<EnumerableValue> result = new ArrayList<EnumerableValue>();;
		if (_dates != null) {
			for (int i = 0; i < _dates.size(); i++) {
				Date date = _dates.get(i);
				// The list position becomes the value id, which getBundle later uses as an index
				// into _dates.
				result.add(new EnumerableValue(i, ToString.date(date)));
			}
		}
		return result;
	}
	
	@Override
	public Bundle getBundle() {
		
		Bundle b = super.getBundle();
		// The filter stores the chosen index under KEY_DATE. It is replaced here by the matching
		// Date's millisecond time, and only ids of zero or above are converted.
		int dateId = b.getInt(KEY_DATE, -1);
		b.remove(KEY_DATE);
		if (dateId >= 0) {
			b.putLong(KEY_DATE, _dates.get(dateId).getTime());
		}
		
		return b;
	}
}
