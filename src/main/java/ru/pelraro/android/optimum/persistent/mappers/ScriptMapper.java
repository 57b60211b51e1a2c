/*
 * Records that a script was used for a client by writing a DS_Script_Used row, then lets the
 * reflective base mapper store the script itself.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Маппер для сохранения скриптов
 *
 */

public final class ScriptMapper extends ReflectionMapper<Script> {

	public ScriptMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	public void put(SQLiteDatabase db, Script object, Object id)
			throws SQLiteException, IOException {
		// The id argument must be the client Person, or the cast throws. The row stores the script
		// id, the client id, the current time and fState 4, and REPLACE overwrites a clashing row.
		Person client = (Person) id;

		DbHelper.execSQL(db, "REPLACE INTO DS_Script_Used " +
				"(ScriptID, fID,  DateUsed, fState) VALUES (?,?,?,?) ", object.id(),
				client.id(),
				DateUtil.now(),
				4);

		super.put(db, object, id);
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;

	}
}
