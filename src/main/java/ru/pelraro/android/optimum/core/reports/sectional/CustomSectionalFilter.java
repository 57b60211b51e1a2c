/*
 * Offers one date choice built from the report document dates, then turns the choice back into
 * data for the report in getBundle. Each choice's value is the date's index in _dates, so _dates
 * must stay as loaded for getBundle to map an index back to a Date. The report type is not a
 * filter at all: it is read from the incoming bundle and written back into every bundle getBundle
 * produces.
 */
package ru.pelraro.android.optimum.core.reports.sectional;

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
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class CustomSectionalFilter extends CompositeFilter
{
	
	public static final String KEY_DATE = "key_date";
	public static final String KEY_DOC_TYPE = "key_doc_type";
	
	private ArrayList<Date> _dates;
	private int _reportType;

	public CustomSectionalFilter(Context context, Bundle dataForDistribution)
	{
		// With a null bundle _reportType keeps Java's default of 0, not the -1 used when the key
		// is absent.
		if (dataForDistribution != null)
			_reportType = dataForDistribution.getInt(KEY_DOC_TYPE, -1);
		init(context, dataForDistribution);
	}

	@Override
	protected void createFilters(Context context)
	{
		String dateTitle = context.getString(R.string.custom_report_date_filter);
		
		// Kept in a field because getBundle needs the same list to turn the selected index back
		// into a Date; with no dates no date filter is added.
		_dates = Documents.getReportDocumentDates();
		if (_dates != null && !_dates.isEmpty())
		{
			EnumerableFilter dateFilter = new EnumerableFilter(dateTitle,
					EnumerablesList.firstAsDefault(context, generateDateValues()));
			addFilter(KEY_DATE, dateFilter);
		}
	}

	private List<EnumerableValue> generateDateValues()
	{
		ArrayList<EnumerableValue> result = new ArrayList<EnumerableValue>();
		if (_dates != null)
		{
			for (int i = 0; i < _dates.size(); ++i)
			{
				Date date = _dates.get(i);
				// The value id is the list position, so picking the third date stores 2 under
				// KEY_DATE.
				result.add(new EnumerableValue(i, ToString.date(date)));
			}
		}
		return result;
	}
	
	@Override
	public Bundle getBundle()
	{
		Bundle result = super.getBundle();
		
		// The int index under KEY_DATE is replaced by epoch milliseconds under the same key, so
		// readers must use getLong. With no selection (-1) the key is simply dropped.
		int dateIndex = result.getInt(KEY_DATE, -1);
		result.remove(KEY_DATE);
		if (dateIndex >= 0)
			result.putLong(KEY_DATE, _dates.get(dateIndex).getTime());
		result.putInt(KEY_DOC_TYPE, _reportType);
		
		return result;
	}
}
