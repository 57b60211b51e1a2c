/*
 * Records that a script was used for a client. put writes ScriptID, the client fid, the current
 * time and a fixed fState of 4 into DS_Script_Used, then passes the script to the reflection
 * mapper's own put. No fetch query or parameters are defined.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.scripts.Script;

public final class ScriptMapper extends ReflectionMapper<Script> {

	public ScriptMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object params) {
		return null;
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}
	
	@Override
	public void put(SQLiteDatabase db, Script obj,
			Object params) throws SQLiteException, IOException {
		// params must be the client Person. A null or any other type fails here, before anything
		// is written.
		Person client = (Person)params;
		DbHelper.execSQL(db, "REPLACE INTO DS_Script_Used " +
				"(ScriptID, " +
				"fID,  " +
				"DateUsed, " +
				"fState) VALUES (?,?,?,?) ", 
				obj.id(), client.id(), DateUtils.now(), 4);
		
		// The base put is reached only if the REPLACE did not throw.
		super.put(db, obj, params);
	}

}
