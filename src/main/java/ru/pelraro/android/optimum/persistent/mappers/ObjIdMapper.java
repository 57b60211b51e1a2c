/*
 * Builds an ObjId from the integers in columns 0 and 1 of the current cursor row; the fetch query
 * and parameters are null, so it only converts rows from a cursor handed to fetchObject.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class ObjIdMapper extends DbMapper<ObjId>
{
	@Override
	protected String getFetchQuery()
	{
		return null;
	}

	@Override
	public ObjId fetchObject(Cursor cursor, SQLiteDatabase db)
	{
		return new ObjId(cursor.getInt(0), cursor.getInt(1));
	}

	@Override
	protected Object[] getParameters(Object masterObj)
	{
		return null;
	}
}
