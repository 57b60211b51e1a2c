/*
 * Saves and loads one realogram correction in DS_OSE_Correction, keyed by owner id and photo GUID,
 * holding automatic and manual box positions, sizes and item ids, plus price-tag positions. put
 * binds all 19 columns in one REPLACE statement. fetchObject builds the item from the first 15
 * columns and then sets the four price positions separately, following the order of getFetchQuery.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.recognition.RealogramCorrectionItem;

public class RealogramCorrectionItemMapper extends DbMapper<RealogramCorrectionItem> {

	@Override
	public RealogramCorrectionItem fetchObject(Cursor cursor, SQLiteDatabase database) {
		// Positions 0 to 14 are owner, GUID, the five automatic values, the five manual values,
		// State, CorrectionId and ActiveFlag.
		RealogramCorrectionItem item = new RealogramCorrectionItem(
				cursor.getInt(0),
				cursor.getString(1),
				cursor.getInt(2),
				cursor.getInt(3),
				cursor.getInt(4),
				cursor.getInt(5),
				cursor.getInt(6),
				cursor.getInt(7),
				cursor.getInt(8),
				cursor.getInt(9),
				cursor.getInt(10),
				cursor.getInt(11),
				cursor.getInt(12),
				cursor.getInt(13),
				cursor.getInt(14));
		// Positions 15 to 18 are the automatic price X and Y followed by the manual price X and Y,
		// matching the last line of the select list.
		item.setPricePositions(cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));
		return item;
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id must be a RealogramCorrectionItem.ID; its owner and photo GUID fill the two WHERE
		// placeholders in order.
		RealogramCorrectionItem.ID realogramId = (RealogramCorrectionItem.ID) id;
		return new Object[] { 
				realogramId.getOwnerDistId(),
				realogramId.getPhotoGuid()
		};
	}

	@Override
	public void put(SQLiteDatabase database, RealogramCorrectionItem object, Object id) throws SQLiteException, IOException {
		// The id argument is not used; the owner and GUID keys come from the object.
		final String query = "REPLACE INTO DS_OSE_Correction " + 
				" (OwnerDistId, GUID, AutoPosX, AutoPosY, AutoHeight, AutoWidth, AutoIid, " +
				" ManualPosX, ManualPosY, ManualHeight, ManualWidth, ManualIid, State, CorrectionId, ActiveFlag, " +
				" AutoPricePosX, AutoPricePosY, ManualPricePosX, ManualPricePosY) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, " +
				" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement statement = database.compileStatement(query);
		// Bind positions 1 to 19 follow the column list of the query above; the price positions
		// come last, as they do in the fetch query.
		statement.bindLong(1, object.getOwnerDistId());
		statement.bindString(2, object.getPhotoGuid());
		statement.bindLong(3, object.getAutoPosX());
		statement.bindLong(4, object.getAutoPosY());
		statement.bindLong(5, object.getAutoHeight());
		statement.bindLong(6, object.getAutoWidth());
		statement.bindLong(7, object.getAutoIID());
		statement.bindLong(8, object.getManualPosX());
		statement.bindLong(9, object.getManualPosY());
		statement.bindLong(10, object.getManualHeight());
		statement.bindLong(11, object.getManualWidth());
		statement.bindLong(12, object.getManualIID());		
		statement.bindLong(13, object.getState());
		statement.bindLong(14, object.getCorrectionId());		
		statement.bindLong(15, object.getActiveFlag());		
		statement.bindLong(16, object.getAutoPricePosX());
		statement.bindLong(17, object.getAutoPricePosY());
		statement.bindLong(18, object.getManualPricePosX());
		statement.bindLong(19, object.getManualPricePosY());
		
		statement.execute();
		statement.close();
	}

	@Override
	protected String getFetchQuery() {
		final String query = "SELECT " +
						"r.OwnerDistID, " +
						"r.GUID, " +
						"r.AutoPosX, " +
						"r.AutoPosY, " +
						"r.AutoHeight, " +
						"r.AutoWidth, " +
						"r.AutoIid, " +
						"r.ManualPosX, " +
						"r.ManualPosY, " +
						"r.ManualHeight, " +
						"r.ManualWidth, " +
						"r.ManualIid, " +
						"r.State, " +
						"r.CorrectionId, " +
						"r.ActiveFlag, " +
						"r.AutoPricePosX, r.AutoPricePosY, r.ManualPricePosX, r.ManualPricePosY " +
							"FROM DS_OSE_Correction r " +
							"WHERE r.OwnerDistID = ? " +
							"AND r.GUID = ?";
		return query;
	}
}
