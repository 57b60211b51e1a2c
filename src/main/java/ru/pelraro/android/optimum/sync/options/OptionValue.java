/*
 * Wraps one option's stored string and converts it when read; int values are stored as decimal
 * text and dates go through DateUtils.dbDate.
 */
package ru.pelraro.android.optimum.sync.options;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;

public class OptionValue {
	/**
	 * Empty and Null store different values, although getText returns "" for both.
	 */
	public static final OptionValue Empty = new OptionValue("");
	public static final OptionValue Null = new OptionValue((String)null);
	
	public OptionValue(String value) {
		_value = value;
	}

	public OptionValue(int value) {
		this(Integer.toString(value));
	}
	
	public OptionValue(Date date) {
		this(DateUtils.dbDate(date));
	}
	
	
	
	public final String getText() { 
		return _value != null ? _value : ""; 
	}
	
	public final int getInteger() {
		return Convert.toInteger(_value);
	}

	public final Date date() {
		try {
			// Any exception while parsing is turned into a null date.
			return DateUtils.dbDate(_value);			
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	
	private String _value;
}
