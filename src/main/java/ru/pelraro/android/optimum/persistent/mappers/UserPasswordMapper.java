/*
 * Stores the user password with its validity dates in DS_MobUsers. Only writing is defined here;
 * the fetch query and the parameters are both null.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.password.UserPassword;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class UserPasswordMapper extends ReflectionMapper<UserPassword> {

	public UserPasswordMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {

		super();
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

	/**
	 * REPLACE inserts the row, or replaces a row that clashes with a table key. fState is always
	 * written as 4, the id argument is not used, and converting the date values is left to
	 * DbHelper.execSQL.
	 */
	@Override
	public void put(SQLiteDatabase db, UserPassword object, Object id)
			throws SQLiteException, IOException {
		
		DbHelper.execSQL(db, 
			"REPLACE INTO DS_MobUsers (Password, StartDate,  EndDate, fState) " +
			"VALUES (?,?,?,?) ", 
			object.getPassword(), object.getDateStart(),
			object.getDateEnd(), 4);
	}

}
