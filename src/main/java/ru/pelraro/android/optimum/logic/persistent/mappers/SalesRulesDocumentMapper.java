/*
 * Writes one sales-rules document row into DS_SalesRulesDocuments through the reflection mapper,
 * which has no fetch query here. put stores RuleId, MasterFid, OrId and State with REPLACE, so a
 * row with a matching key is overwritten rather than duplicated.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.SalesRulesDocument;
import ru.pelraro.android.optimum.logic.log.Logger;

public class SalesRulesDocumentMapper extends ReflectionMapper<SalesRulesDocument> {

	public SalesRulesDocumentMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
	
	@Override
	protected Object[] getParameters(Object params) {
		// The params object is passed through as the single bind argument.
		return new Object[]{params};
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}
	
	@Override
	public void put(SQLiteDatabase db, SalesRulesDocument obj,
			Object params) throws SQLiteException, IOException {
		// With a null database the write is skipped without any error.
		if(db != null){
			try {
				DbHelper.execSQL(db, "REPLACE INTO DS_SalesRulesDocuments "
						+ " (RuleId, MasterFid, OrId, State) "
						+ " VALUES (?, ?, ?, ?)",
						obj.getRuleId(), obj.getMasterFid(),
						obj.getOrId(), obj.getState());
			} catch (Exception e) {
				// Any exception, including one from a null obj, is logged here and not rethrown,
				// so put returns normally after a failed write.
				Logger.error("SalesRulesDocumentMapper", "Cannot write record to DB", e);
			}
		}

	}

}
