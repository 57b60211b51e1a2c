/*
 * Holds one selected month as a Date, with a default fixed at construction, and carries it through
 * a Bundle as epoch milliseconds and through JSON under the "month" key. Both restore paths treat
 * a value of zero or less as "no value" and fall back to the default, which is why a null date is
 * written as -1.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.os.Bundle;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.fragments.filter.FilterMonthFragment;

/**
 *  Filter to pick a month
 *
 */
public class MonthFilter extends Filter 
{
	private Date _date;
	private final Date _default;
	
	public MonthFilter(String name)
	{
		// Uses the current date both as the starting value and as the value setDefault restores.
		this(name, DateUtils.nowDate());
	}
	
	public MonthFilter(String name, Date date)
	{
		super(name);
		
		_date = date;
		// Kept apart from _date so setDefault can return to the constructor value after any number
		// of setValue calls.
		_default = date;
	}

	@Override
	public String toString()
	{
		String val = ToString.date(_date);
		
		String fullName = name() + " : " + val;
		
		return fullName;		
	}
	
	@Override
	public boolean isDefault()
	{
		// Always false, so setDefault below always resets to _default and returns true.
		return false;
	}
	
	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	public Date getValue()
	{
		return _date;
	}

	public void setValue(Date newValue)
	{
		_date = newValue;
	}
	
	@Override
	public boolean setDefault()
	{
		if (!isDefault())
		{
			setValue(_default);
			return true;
		}
		
		return false;
	}

	@Override
	public FilterMonthFragment createFilterFragment()
	{
		return FilterMonthFragment.newInstance(this);
	}

	@Override
	public Type type()
	{
		return Type.MonthFilter;
	}
	
	@Override
	public String getValueString()
	{
		return ToString.date(_date);
	}


	private static final String	KEY_MONTH	= "month";
	@Override
	public void append(final String key, final Bundle args)
	{
		final Date date = getValue();
		if (date != null)
		{
			args.putLong(key, date.getTime());
		} else
		{
			// -1 marks a null date; restore and loadFromJson both map any value of 0 or less back
			// to the default.
			args.putLong(key, -1);
		}
	}
	@Override
	public void restore(final Object passed)
	{
		// Anything other than a Long, including null, leaves the current value unchanged.
		if (passed instanceof Long)
		{
			final Long date = (Long) passed;
			if (date > 0)
			{
				setValue(new Date(date));
			} else
			{
				setDefault();
			}
		}
	}
	/**
	 * Saves month value
	 */
	@Override
	public JSONObject saveToJson()
	{
		JSONObject jObject = super.saveToJson();
		
		try
		{
			jObject.put(KEY_MONTH, _date == null ? -1 : _date.getTime());
		} catch (JSONException e)
		{
			Logger.warn("Filter", "Couldn't save month filter value");
		}
		
		return jObject;
	}
	
	/**
	 * Restores month value
	 */
	@Override
	public void loadFromJson(JSONObject jObject)
	{
		super.loadFromJson(jObject);
		
		try
		{
			// A missing or non-numeric key throws and lands in the catch, and ms of 0 or -1 skips
			// the early return; both paths reach setDefault.
			long ms = jObject.getLong(KEY_MONTH);
			
			if (ms > 0)
			{
				setValue(new Date(ms));
				return;
			}
			
			// reset to default
		} catch (JSONException e)
		{
			Logger.warn("Filter", "Couldn't restore month filter");
			
			// reset to default
		}
		
		setDefault();
	}
}
