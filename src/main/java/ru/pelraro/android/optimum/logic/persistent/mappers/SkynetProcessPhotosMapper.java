/*
 * Keeps the paths of photos that are not yet completed in the SkynetProcessPhotos table, together
 * with the time each was stored. put adds or overwrites a row for an unfinished photo and deletes
 * the row once the photo is completed, then calls the base put. Reading goes through
 * getLastPhotos, which runs a prepared operation and returns a list of path strings; fetchObject
 * and the fetch query return null. clearTable empties the whole table.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.SkynetProcessPhoto;

public class SkynetProcessPhotosMapper extends DbMapper<SkynetProcessPhoto> {
	
	public static ArrayList<String> getLastPhotos(int photosAmount) {
		ArrayList<String> photos = PersistentFacade.getInstance().getCollection(
				String.class, DbOperations.getLastSkynetProcessPhotos(photosAmount));
		
		// A null result from the facade becomes an empty list, so callers can iterate without a
		// null check.
		return photos == null ? new ArrayList<String>() : photos;
	}
	
	public static void clearTable() {
		PersistentFacade.getInstance().query(
				new DbOperation("DELETE FROM SkynetProcessPhotos"));
	}

	@Override
	public SkynetProcessPhoto fetchObject(Cursor c, SQLiteDatabase db) {
		return null;
	}

	@Override
	public void put(SQLiteDatabase db, SkynetProcessPhoto obj, Object container)
			throws SQLiteException, IOException {
		
		if (obj.isCompleted()) {
		
			// A completed photo no longer needs its row, so it is removed by Path.
			DbHelper.execSQL(db, 
					"DELETE FROM SkynetProcessPhotos WHERE Path = ?", obj.getPath());
			
		} else {
		
			// REPLACE inserts the row, or overwrites a row that clashes on a unique key, and
			// stamps it with the current time.
			DbHelper.execSQL(db, "REPLACE INTO SkynetProcessPhotos (Path, Date) VALUES (?,?)", 
					obj.getPath(), DateUtils.now());
		}

		// The base put runs only after the table row has been changed.
		super.put(db, obj, container);
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object obj) {
		return null;
	}

}
