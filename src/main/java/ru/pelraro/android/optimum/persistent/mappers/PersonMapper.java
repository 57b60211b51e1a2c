/*
 * Reads a counterparty from DS_FACES and saves it together with its attributes and account. A
 * person with ID -999 is treated as new. put first gives it a fresh negative ID, then writes the
 * DS_FACES row, then hands the attributes and the account to PersistentFacade, and finally marks
 * them with state 7. New IDs come from the smallest fID in DS_Faces and the NewClientID option in
 * D_Options, and the chosen value is written back to that option.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.persistent.PersistentFacade;

/**
 * Мапер для класса контрагента
 * 
 */
public class PersonMapper extends DbMapper<Person> {

	public PersonMapper() throws InvalidClassException, SecurityException, NoSuchMethodException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		String str = "SELECT  " +
				"DS_FACES.fState, " +
                "DS_FACES.fID, " +
                "DS_FACES.fhID, " +
                "DS_FACES.fActiveFlag, " +
                "DS_FACES.fJPFlag, " +
                "DS_FACES.fType, " +
                "DS_FACES.fName, " +
                "DS_FACES.fShortName, " +
                "DS_FACES.fComment, " +
                " DS_FACES.fAddress, " +
                "DS_FACES.fJurAddress, " +
                "DS_FACES.fPhone, " +
                " DS_FACES.fEMail, " +
                "DS_FACES.fVIP, " +
                "DS_FACES.ExId " +
                "FROM DS_FACES " +
                "WHERE DS_FACES.fID = ?";
		return str;
	}

	@Override
	public Person fetchObject(Cursor cursor, SQLiteDatabase db) {
		// Column positions must follow the SELECT order: three ints for the state and the two IDs,
		// three int flags, then nine strings.
		Person result = new Person(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
				cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9),
				cursor.getString(10), cursor.getString(11), cursor.getString(12),
				cursor.getString(13), cursor.getString(14));
		
		return result;
	}

	@Override
	protected Object[] getParameters(Object masterObj) {
		return new Object[] { masterObj };
	}

	@Override
	public void put(SQLiteDatabase db, Person person, Object masterObj)
	  throws SQLiteException, IOException {

		// если создаем нового контрагента
		if (person.id() == -999) {
			// The new ID is set as both id and hID before anything is written, because the
			// attribute and account saves below key their rows on person.id().
			int newID = generateNewClientID(db);
			person.setId(newID);
			person.sethId(newID);
		}

		updatePerson(db, person);
		// The attributes are saved with the whole person as master object, while the account
		// receives only the numeric ID.
		PersistentFacade.getInstance().putUnsafe(person.attributes(), person);
		PersistentFacade.getInstance().putUnsafe(person.getAccount(), person.id());

		// States are set only after every write has returned, so a failure partway through leaves
		// them as they were.
		person.setState(7);
		person.getAccount().setState(7);
		person.setUnchanged();
	}

	/**
	 * Обновляет контрагента в БД
	 * 
	 * @param db
	 *            БД
	 * @param person
	 *            контрагент
	 */
	private void updatePerson(SQLiteDatabase db, Person person) {
		SQLiteStatement stmt = null;
		
		stmt = db.compileStatement("REPLACE INTO DS_FACES (fState, fID, fhID, " +
                "fActiveFlag, fJPFlag, fType,fName, fShortName, fComment, fAddress, fJurAddress," +
                "fPhone, fEMail, fVIP, ExId ) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		// fState is written as 7 whatever the object's current state is.
		stmt.bindLong(1, 7L);
		stmt.bindLong(2, person.id());
		stmt.bindLong(3, person.gethId());
		stmt.bindLong(4, person.getActive());
		stmt.bindLong(5, person.getJPFlag());
		stmt.bindLong(6, person.getType());
		// SQLiteStatement.bindString rejects null, so every string field of the person must be
		// non-null here.
		stmt.bindString(7, person.name());
		stmt.bindString(8, person.getShortName());
		stmt.bindString(9, person.getComment());
		stmt.bindString(10, person.getAddress());
		stmt.bindString(11, person.getJurAddress());
		stmt.bindString(12, person.getPhone());
		stmt.bindString(13, person.getContactPerson());
		stmt.bindString(14, person.getVip());
		stmt.bindString(15, person.exId());
		
		stmt.execute();
		stmt.close();		
	}

	/**
	 * Генерирует уникальный временный ID
	 * 
	 * @param db
	 *            БД
	 * @return сгенерированный ID
	 * @throws SQLiteException
	 *             SQL ошибка
	 */
	private final static int generateNewClientID(SQLiteDatabase db) throws SQLiteException {
		// Example: with a smallest fID of -1005 and a NewClientID of -1010, id becomes min(-999,
		// -1005) = -1005, then min(-1005, -1010) - 1 = -1011, which is stored and returned.
		// Because it starts at -999 and subtracts one, the result is at most -1000 and never
		// equals the -999 marker of an unsaved person.
		int id = -999;

		// берем минимальный отрицательный ID контрагента
		id = Math.min(id, findMinFID(db));
		// и берем ID из настройки NewClientID
		id = Math.min(id, getOption(db)) - 1;

		// Storing the ID keeps the next call below it even if this person never reaches DS_Faces.
		setOption(db, id);
		return id;
	}

	/**
	 * Возвращает минимальный ID контрагента
	 * 
	 * @param db
	 *            БД
	 * @return ID
	 */
	private final static int findMinFID(SQLiteDatabase db) {
		String query = "SELECT MIN(fID) FROM DS_Faces";

		Cursor cursor = null;
		try {
			cursor = DbHelper.query(query, new Object[] {}, db);
			// On an empty table MIN yields NULL, which the isNull check skips, so the method falls
			// through to -999.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return (Integer) DbHelper.valueOf(cursor, 0, Integer.class);
			}
		} catch (Exception e) {
			// Errors are logged as a warning and -999 is returned, which cannot lower the result
			// in generateNewClientID.
			Logger.warn("PersonMapper", "findMinFID failed");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -999;
	}

	/**
	 * Возвращает значение НастройкиПользователя.НованяяЗапись(Ид)
	 * 
	 * @param db
	 *            БД
	 * @return значение настройки
	 */
	private final static int getOption(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
    		cursor = db.rawQuery("SELECT Value FROM D_Options WHERE Name = ?", new String[] { "NewClientID" });
    		String result = null;
    		if (cursor.moveToNext() && !cursor.isNull(0)) {
    			result = cursor.getString(0);	
            }
    		// Convert.toInteger turns the stored text into the number; when no row exists it
    		// receives null.
    		return Convert.toInteger(result);
    	} catch (SQLiteException e) {
    	    // ошибку не логируем, возвращаем значение по умолчанию
        } finally {
            if (cursor != null) cursor.close();
        }
        // Reached only after an SQLiteException; -999 has no effect on the Math.min in
        // generateNewClientID.
        return -999;
    }

	/**
	 * Установка значения НастройкиПользователя.НованяяЗапись(Ид)
	 * 
	 * @param db
	 *            БД
	 * @param value
	 *            значение настройки
	 */
	private final static void setOption(SQLiteDatabase db, int value) {
        SQLiteStatement stmt = null;

        try {
            // This is the same positional REPLACE that OptionsMapper.put uses, so the option can
            // be read through either class.
            stmt = db.compileStatement("REPLACE INTO D_Options VALUES(?, ?)");

            stmt.bindString(1, "NewClientID");
            stmt.bindString(2, Integer.toString(value));

            stmt.execute();
        } catch (SQLiteException e) {
    		// A failed write is logged but not rethrown, so generateNewClientID still returns the
    		// new ID.
    		Logger.error("PersonMapper", "setOption() failed", e);
		} finally {
            if (stmt != null) stmt.close();
        }
	}
}
