/*
 * Builds ScheduleItem objects from cursor rows, but getFetchQuery returns null, so this mapper
 * defines no query of its own.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.ScheduleItem;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;

public class ScheduleItemMapper extends DbMapper<ScheduleItem> {

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[]{id};
	}

	@Override
	public ScheduleItem fetchObject(Cursor c, SQLiteDatabase db){
		// Column 0 holds a numeric date converted by DateUtils.from, and columns 1 and 2 are
		// passed on as ints in that order.
		return new ScheduleItem(DateUtils.from(c.getDouble(0)),c.getInt(1),c.getInt(2));
	}
}
