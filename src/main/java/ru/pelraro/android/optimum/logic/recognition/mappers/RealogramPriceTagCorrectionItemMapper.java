/*
 * Reads and writes price-tag correction rows in DS_OSE_Correction_Prices for the DbMapper base. A
 * RealogramPriceTagCorrectionItem.ID key becomes the two parameters of the fetch query, and each
 * result row is turned into an item by column position. put writes an item back with REPLACE,
 * which in SQLite deletes any row clashing on a unique key before inserting. Column order is
 * shared by getFetchQuery, fetchObject, the item constructor and put, so all four must change
 * together.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;

public class RealogramPriceTagCorrectionItemMapper extends
		DbMapper<RealogramPriceTagCorrectionItem> {

	@Override
	protected Object[] getParameters(Object key) {
		// The cast throws ClassCastException for any other key type. The array order follows the
		// placeholders: OwnerDistID, then GUID.
		RealogramPriceTagCorrectionItem.ID id = (RealogramPriceTagCorrectionItem.ID) key;
		return new Object[] { id.getOwnerDistId(), id.getPhotoGuid() };
	}

	@Override
	public RealogramPriceTagCorrectionItem fetchObject(Cursor cursor,
			SQLiteDatabase db) {
		// idx walks columns 0 to 18. Java evaluates arguments left to right, so each getter reads
		// the next column. For example, column 6 (AutoPrice) is read with getDouble into
		// autoPrice, and column 18 (State) lands in the state parameter.
		int idx = 0;
		return new RealogramPriceTagCorrectionItem(cursor.getInt(idx++),
				cursor.getString(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getDouble(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getDouble(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++),
				cursor.getInt(idx++), cursor.getInt(idx++));
	}

	@Override
	public void put(SQLiteDatabase db, RealogramPriceTagCorrectionItem item,
			Object key) throws SQLiteException, IOException {

		String sql = "REPLACE INTO DS_OSE_Correction_Prices "
				+ " (OwnerDistId, GUID, AutoPosX, AutoPosY, AutoHeight, AutoWidth,"
				+ " AutoPrice, AutoFacePosX, AutoFacePosY, "
				+ " CorrectionId, ManualPosX, ManualPosY, ManualHeight, ManualWidth,"
				+ " ManualPrice, ManualFacePosX, ManualFacePosY, ActiveFlag, State) "
				+ "VALUES "
				+ "(?, ?, ?, ?, ?, "
				+ " ?, ?, ?, ?, "
				+ " ?, ?, ?, ?, ?, "
				+ " ?, ?, ?, ?, ?"
				+ ")";

		SQLiteStatement statement = db.compileStatement(sql);

		// Bind indexes start at 1, unlike cursor indexes. The 19 bindings fill the 19 placeholders
		// in column-list order.
		int idx = 1;
		statement.bindLong(idx++, item.getOwnerDistId());
		// Android's bindString throws IllegalArgumentException on null, so an item with no photo
		// GUID, such as one from the no-argument constructor, cannot be written here.
		statement.bindString(idx++, item.getPhotoGuid());
		statement.bindLong(idx++, item.getAutoPosX());
		statement.bindLong(idx++, item.getAutoPosY());
		statement.bindLong(idx++, item.getAutoHeight());

		statement.bindLong(idx++, item.getAutoWidth());
		statement.bindDouble(idx++, item.getAutoPrice());
		statement.bindLong(idx++, item.getAutoFacePosX());
		statement.bindLong(idx++, item.getAutoFacePosY());
		statement.bindLong(idx++, item.getCorrectionId());

		statement.bindLong(idx++, item.getManualPosX());
		statement.bindLong(idx++, item.getManualPosY());
		statement.bindLong(idx++, item.getManualHeight());
		statement.bindLong(idx++, item.getManualWidth());
		statement.bindDouble(idx++, item.getManualPrice());

		statement.bindLong(idx++, item.getManualFacePosX());
		statement.bindLong(idx++, item.getManualFacePosY());
		statement.bindLong(idx++, item.getActiveFlag());
		// State comes from the Persistent base and fills the last placeholder, matching State at
		// the end of the column list.
		statement.bindLong(idx++, item.getState());

		statement.execute();
		statement.close();
	}

	@Override
	protected String getFetchQuery() {
		// The SELECT order must stay in step with fetchObject's positional reads; swapping two
		// columns would silently put values into the wrong fields.
		return "SELECT r.OwnerDistID, r.GUID, r.AutoPosX, r.AutoPosY, r.AutoHeight, "
				+ "r.AutoWidth, r.AutoPrice, r.AutoFacePosX, r.AutoFacePosY, r.CorrectionId, "
				+ "r.ManualPosX, r.ManualPosY, r.ManualHeight, r.ManualWidth, r.ManualPrice,"
				+ " r.ManualFacePosX, r.ManualFacePosY, r.ActiveFlag, r.State "
				+ "FROM DS_OSE_Correction_Prices r "
				+ "WHERE r.OwnerDistID = ? "
				+ "AND r.GUID = ?";
	}

}
