/*
 * A DbMapper for RecognitionExtInfo that reads nothing and whose write removes data. put treats
 * the key as a Document.ID and has RecognitionHelper remove the extended document info for that
 * document under the current agent owner id. The fetch query and fetchObject both return null, and
 * getParameters supplies no parameters.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.RecognitionExtInfo;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;

public class RecognitionExtInfoMapper extends DbMapper<RecognitionExtInfo> {

	public RecognitionExtInfoMapper() {
	}

	@Override
	protected Object[] getParameters(Object key) {
		return new Object[] {};
	}

	@Override
	public void put(SQLiteDatabase db, RecognitionExtInfo object, Object key)
			throws SQLiteException, IOException {
		int ownerId = Persons.getAgentOwnerDistId();
		Document.ID docId = (Document.ID) key;
		// The passed object is ignored; only the key and the agent owner id decide what is
		// removed. A key that is not a Document.ID throws ClassCastException at the cast above.
		RecognitionHelper.removeExtDocInfo(db, ownerId, docId);
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	public RecognitionExtInfo fetchObject(Cursor c, SQLiteDatabase db) {
		return null;
	}
}
