/*
 * Maps a schedule row to a ScheduleItem: column 0 is a stored double that DateUtil.from turns into
 * a date, and columns 1 and 2 are integers; the lookup id is passed as the only query parameter.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.ScheduleItem;
import ru.pelraro.android.optimum.persistent.DbMapper;

/**
 * Маппер графика
 *
 */


public class ScheduleItemMapper extends DbMapper<ScheduleItem> {

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[] { id };
	}

	@Override
	public ScheduleItem fetchObject(Cursor cursor, SQLiteDatabase db) {
		ScheduleItem
		si = new ScheduleItem(DateUtil.from(cursor.getDouble(0)),
				cursor.getInt(1), cursor.getInt(2));
		
		return si;
	}

}
