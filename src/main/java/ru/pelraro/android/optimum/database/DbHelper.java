/*
 * Static helpers that run raw SQL on an SQLiteDatabase and read Cursor columns. Dates go into the
 * database as the double from DateUtils.to and come back through DateUtils.from. query turns every
 * argument into a string for rawQuery, while execSQL passes objects on after converting dates in
 * place. valueOf maps a requested Java class to the matching Cursor getter.
 */
package ru.pelraro.android.optimum.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.InvalidParameterException;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

public class DbHelper
{
	/**
	 * Only the exact Date class matches, so a Date subclass falls through to toString(); a null
	 * obj throws NullPointerException.
	 */
	private static String toString(Object obj)
	{
		if (obj.getClass() == Date.class)
		{
			return Double.toString(DateUtils.to((Date)obj));
		}
		
		return obj.toString();
	}

	public static Cursor query (SQLiteDatabase db, String sql, Object... args)
	{
		String[] params = null;
		
		// With null args, rawQuery receives null and binds nothing.
		if (args != null) {
			params = new String[args.length];
			for (int i = 0; i < args.length; i++)
			{
				params[i] = toString(args[i]);
			}
		}
		
		return db.rawQuery(sql, params);
	}
	
	public static void execSQL (SQLiteDatabase db, String sql, Object... args)
	{
		if (args != null) {
			for (int i = 0; i < args.length; i++)
			{
				// Replaces elements of the caller's array in place; a null element throws
				// NullPointerException at getClass().
				if (args[i].getClass() == Date.class)
				{
					args[i] = DateUtils.to((Date)args[i]);
				}
			}
		}
		
		
		db.execSQL(sql, args);
	}

	public static Object valueOf(Cursor dbCursor, String colmnName,
			Class<?> columnType) {
		int columnIndex = dbCursor.getColumnIndexOrThrow(colmnName);
		return valueOf(dbCursor, columnIndex, columnType);
	}

	
	/**
	 * Boxed and primitive classes are both accepted for int, double and long. Date alone checks
	 * isNull and returns null. Any other class throws InvalidParameterException carrying the class
	 * name.
	 */
	public static Object valueOf(Cursor dbCursor, int columnIndex,
			Class<?> columnType) {
		if (columnType == Integer.class || columnType == int.class) {
			return dbCursor.getInt(columnIndex);
		}
		if (columnType == Double.class || columnType == double.class) {
			return dbCursor.getDouble(columnIndex);
		}
		if (columnType == String.class) {
			return dbCursor.getString(columnIndex);
		}
		if (columnType == Long.class || columnType == long.class) {
			return dbCursor.getLong(columnIndex);
		}
		if (columnType == Date.class) {
			if (dbCursor.isNull(columnIndex)) {
				return null;
			} else {
				return DateUtils.from((dbCursor.getDouble(columnIndex)));
			}
		}
		if (columnType == byte[].class) {
			return dbCursor.getBlob(columnIndex);
		}
		throw new InvalidParameterException(columnType.getName());
	}

	public static int intValueOf(Cursor dbCursor, String columnName) {
		int columnIndex = dbCursor.getColumnIndexOrThrow(columnName);
		return dbCursor.getInt(columnIndex);
	}

	public static double doubleValueOf(Cursor dbCursor, String columnName) {
		int columnIndex = dbCursor.getColumnIndexOrThrow(columnName);
		return dbCursor.getDouble(columnIndex);
	}

	public static String stringValueOf(Cursor dbCursor, String columnName) {
		int columnIndex = dbCursor.getColumnIndexOrThrow(columnName);
		return dbCursor.getString(columnIndex);
	}

	public static Date dateValueOf(Cursor dbCursor, String columnName) {
		int columnIndex = dbCursor.getColumnIndexOrThrow(columnName);
		// No isNull check is made here, unlike valueOf with Date.class.
		return DateUtils.from(dbCursor.getDouble(columnIndex));
	}

}
