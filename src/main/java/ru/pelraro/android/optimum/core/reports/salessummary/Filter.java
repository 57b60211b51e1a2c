/*
 * Combines a client chooser and a date period into one report filter and writes the current
 * choices into a Bundle under the public KEY_ constants. A key is added only when its value is
 * set, so anything reading the Bundle has to check whether each key is present.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;

public class Filter extends CompositeFilter {
	public static final String KEY_DATE_FROM = "key_date_from";
	public static final String KEY_DATE_TO = "key_date_to";
	public static final String KEY_CLIENTID = "key_CLIENTID";
	
	private DatePeriodFilter _datePeriod;
	private EnumerableFilter _clientFilter;
	
	public Filter(Context ctx) {
		_clientFilter = new EnumerableFilter(
			ctx.getString(R.string.client),
			Persons.getClients(),
			false);
		addFilter(_clientFilter);
		_datePeriod = new DatePeriodFilter(ctx.getString(R.string.ReportDateCaption));
		addFilter(_datePeriod);
	}


	@Override
	public Bundle getBundle()
	{
		Bundle args = new Bundle();
		final IValue clientValue = _clientFilter.getValue();
		if (clientValue != null) {
			// Stores the chosen value's id, not its position in the client list.
			args.putInt(KEY_CLIENTID, clientValue.id());
		}
		
		// Each bound is optional and is stored as the long returned by getTime(). An open-ended
		// period produces only one of the two date keys, and getValue() itself must not return
		// null.
		if (_datePeriod.getValue().first != null) {
			args.putLong(KEY_DATE_FROM, _datePeriod.getValue().first.getTime());
		}
		if (_datePeriod.getValue().second != null) {
			args.putLong(KEY_DATE_TO, _datePeriod.getValue().second.getTime());
		}
		
		return args;
	}
}
