/*
 * Stores a Person in DS_FACES and reads it back column by column. A person whose id is -999 first
 * gets a fresh negative id, one below both the lowest fID in the table and the last value saved
 * under NewClientID in D_Options. That new value is saved back to D_Options. put then replaces the
 * row and hands the attributes and account to PersistentFacade. Finally it gives person and
 * account state 7 and clears the change flag.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.log.Logger;

public class PersonMapper extends DbMapper<Person> {
	private final static String TAG = "PersonMapper";

	public PersonMapper() throws InvalidClassException,
			SecurityException, NoSuchMethodException {
	}

	@Override
	protected Object[] getParameters(Object criteria) {
		return new Object[] { criteria };
	}

	@Override
	public Person fetchObject(Cursor cursor, SQLiteDatabase db) {
		// Java evaluates arguments left to right, so index runs 0..15 in step with getFetchQuery's
		// select list: six integer columns, fState to fType, then ten text columns, fName to
		// fEmailReal.
		int index = 0;		
		return new Person(cursor.getInt(index++), cursor.getInt(index++),
						cursor.getInt(index++), cursor.getInt(index++),	cursor.getInt(index++),
						cursor.getInt(index++), cursor.getString(index++), cursor.getString(index++),
						cursor.getString(index++), cursor.getString(index++), cursor.getString(index++),
						cursor.getString(index++), cursor.getString(index++), cursor.getString(index++),
						cursor.getString(index++), cursor.getString(index++));
	}

	@Override
	public void put(SQLiteDatabase db, Person person, Object data)
			throws SQLiteException, IOException {
		// The id is set before updatePerson runs and before the account is stored with person.id()
		// as its data, so both see the generated value.
		if (person.id() == -999) {
			int id = generateNewClientID(db);
			person.setId(id);
			person.sethId(id);
		}
		person.reloadRealFid();
		updatePerson(db, person);

		// This runs only after the row is written, so attributes and account are stored against a
		// person already in DS_FACES.
		PersistentFacade.getInstance().putUnsafe(person.attributes(), person);
		PersistentFacade.getInstance().putUnsafe(person.getAccount(), person.id());

		// State 7 matches what updatePerson wrote to fState, so the objects agree with the row.
		person.setState(7);
		person.getAccount().setState(7);
		person.setUnchanged();

		Logger.info(TAG, "Person(%d) updated", person.id());
	}

	/**
	 * REPLACE removes any row that conflicts on a unique key and then inserts, so one call serves
	 * both insert and update. bindString rejects null, so every string getter except getEmail must
	 * return non-null; a null email is written as an empty string.
	 */
	private void updatePerson(SQLiteDatabase outerDB, Person person) {
		SQLiteStatement stm = outerDB.compileStatement("REPLACE INTO DS_FACES "
				+ "(fState, fID, fhID, fActiveFlag, fJPFlag, fType,"
				+ "fName, fShortName, fComment, fAddress, fJurAddress,"
				+ "fPhone, fEMail, fVIP, ExId, fEmailReal ) " + "VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		stm.bindLong(1, 7L);
		stm.bindLong(2, person.id());
		stm.bindLong(3, person.gethId());
		stm.bindLong(4, person.getActive());
		stm.bindLong(5, person.getJPFlag());
		stm.bindLong(6, person.getType());
		stm.bindString(7, person.getFullName()); // fName
		stm.bindString(8, person.getShortName()); // fShortName
		stm.bindString(9, person.getComment());
		stm.bindString(10, person.getAddress());
		stm.bindString(11, person.getJurAddress());
		stm.bindString(12, person.getPhone());
		stm.bindString(13, person.getContactPerson());
		stm.bindString(14, person.getVip());
		stm.bindString(15, person.exId());
		stm.bindString(16, person.getEmail() == null ? "" : person.getEmail());
		stm.execute();
		stm.close();
	}

	/**
	 * This function generates new ClientID for new outlet
	 * 
	 * @return new clientID (one less than the smallest known)
	 */
	private static final int generateNewClientID(SQLiteDatabase db)
			throws SQLiteException {
		// getting smallest value for ClientID
		int minvalue = Math.min(-999, findMinFID(db));
		// next value for ClientID
		int nextValue = Math.min(minvalue, getOption(db)) - 1;
		// Example: lowest fID -1002 and stored option -1005 give minvalue -1002 and nextValue
		// -1006, which is saved as the new option. With an empty table and a stored -999 the
		// result is -1000.
		setOption(db, nextValue);
		return nextValue;
	}

	/**
	 * Returns -999 for an empty table, a null MIN or any exception. The caller also clamps with
	 * -999, so positive fIDs never raise the next id.
	 */
	private static final int findMinFID(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = DbHelper.query(db, "SELECT MIN(fID) FROM DS_Faces");
			return (cursor.moveToFirst() && !cursor.isNull(0)) ? (Integer) DbHelper
					.valueOf(cursor, 0, Integer.class)
					: -999;
		} catch (Exception e) {
			Logger.warn(TAG, "findMinFID failed");
			return -999;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * gets the smallest allocated clientId
	 */
	private static final int getOption(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Only a SQLiteException yields -999; a missing row passes null to Convert.toInteger.
			cursor = db.rawQuery(
					"SELECT Value FROM D_Options WHERE Name = ?",
					new String[] { "NewClientID" });

			String value = (cursor.moveToNext() && !cursor.isNull(0)) ? cursor
					.getString(0) : null;

			return Convert.toInteger(value);
		} catch (SQLiteException e) {
			return -999;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * saves clientId
	 */
	private static final void setOption(SQLiteDatabase db, int nextClientID) {
		SQLiteStatement statement = null;
		try {
			// A failure is logged and not thrown, so generateNewClientID still returns the id it
			// computed.
			statement = db
					.compileStatement("REPLACE INTO D_Options VALUES(?, ?)");
			statement.bindString(1, "NewClientID");
			statement.bindString(2, Integer.toString(nextClientID));
			statement.execute();
		} catch (SQLiteException e) {
			Logger.error(TAG, "setOption() failed", e);
		} finally {
			if (statement != null) {
				statement.close();

			}
		}
	}

	@Override
	protected String getFetchQuery() {
		final String sql = "SELECT "
				+ " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, "
				+ "DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment,  DS_FACES.fAddress, DS_FACES.fJurAddress, "
				+ "DS_FACES.fPhone,  DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal"
				+ " FROM DS_FACES WHERE DS_FACES.fID = ?";
		return sql;
	}
}
