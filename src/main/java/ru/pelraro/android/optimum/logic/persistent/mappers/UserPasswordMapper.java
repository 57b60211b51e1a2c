/*
 * Stores a user's password and validity dates; fetch query and parameters are null, and put writes
 * one DS_MobUsers row with the fixed state value 4.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.UserPassword;

public class UserPasswordMapper extends ReflectionMapper<UserPassword> {

	public UserPasswordMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object uniqueKey) {
		return null;
	}

	@Override
	public void put(SQLiteDatabase db, UserPassword object, Object archive)
			throws SQLiteException, IOException {
		// SQLite REPLACE deletes any row that conflicts on a unique or primary key before
		// inserting, so writing the same record again does not fail on a constraint.
		DbHelper.execSQL(db, "REPLACE INTO DS_MobUsers (Password, StartDate,  EndDate, fState) VALUES (?,?,?,?) ", 
				object.getPassword(), object.getDateStart(), object.getDateEnd(), 4);
	}

}
