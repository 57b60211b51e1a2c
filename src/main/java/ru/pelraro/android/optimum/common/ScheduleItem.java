/*
 * Holds a date with two integer codes, result and type, which are set only in the constructor and
 * read back through same-named accessors.
 */
package ru.pelraro.android.optimum.common;

import java.util.Date;

/**
 * Auxiliary class of the electronic logs.
 *
 */
public class ScheduleItem
{
	private Date _scheduleDate; 
	private int _result;
	private int _type;
	
	public ScheduleItem(Date d, int result, int type)
	{
		_scheduleDate = d;
		_result = result;
		_type = type;
	}
	
	public Date scheduleDate()
	{
		return _scheduleDate;
	}

	public int result()
	{
		return _result;
	}
	
	public int type()
	{
		return _type;
	}
}
