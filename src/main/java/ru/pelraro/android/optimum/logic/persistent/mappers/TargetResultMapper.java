/*
 * Builds a TargetResult from a cursor row, reading target id, period, type and value from columns
 * 1 to 4 and skipping column 0. No fetch query or constructor of its own is defined here.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.targets.TargetResult;

public class TargetResultMapper extends
		DbMapper<TargetResult> {
	
	@Override
	protected Object[] getParameters(Object params) {				
		return new Object[] {params};
	}
	
	@Override
	public TargetResult fetchObject(Cursor c, SQLiteDatabase db) {
		double targetId = c.getDouble(1);
		// The period is stored as a double and converted by DateUtils.from.
		Date period = DateUtils.from(c.getDouble(2));
		int type = c.getInt(3);
		double value = c.getDouble(4);
		
		return new TargetResult(targetId, period, type, value);
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}
}
