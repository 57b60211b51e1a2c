/*
 * Sentinel values that mark a field as holding no data: -1 for indexes and ids, 0 for record ids,
 * and two fixed dates for times.
 */
package ru.pelraro.android.optimum.common;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 * Константы для отметки не валидных полей отсутствия данных
 */

public interface Invalid
{
	public static final int INDEX = -1;
	public static final int ID = -1;
	public static final int RECORD_ID = 0;
	
	public static final Date Time = DateUtils.date(2000, 0, 1);
	public static final Date AttributeTime = DateUtils.date(2001, 0, 1);
}
