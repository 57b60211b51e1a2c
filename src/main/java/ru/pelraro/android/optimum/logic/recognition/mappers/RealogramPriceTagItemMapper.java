/*
 * Maps recognised price tags of a document to rows of DS_DocRealogrammPrices. A
 * RealogramPriceTagItem.ID key expands into five parameters, in the order of the five WHERE
 * placeholders: owner id, the document's agentId and id, photo owner id, and photo GUID.
 * fetchObject rebuilds an item from fixed column indexes. put writes all fourteen columns with
 * REPLACE, binding them in the same order as the SELECT.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.RealogramPriceTagItem;

public class RealogramPriceTagItemMapper extends
		DbMapper<RealogramPriceTagItem> {

	@Override
	protected Object[] getParameters(Object key) {
		RealogramPriceTagItem.ID id = (RealogramPriceTagItem.ID) key;
		// The document ID supplies two values: agentId fills MasterFid and id fills DocId, which
		// is the same split put uses.
		return new Object[] { id.getOwnerDistId(), id.getDocId().agentId(),
				id.getDocId().id(), id.getPhotoOwnerDistId(),
				id.getPhotoGuid() };
	}

	@Override
	public RealogramPriceTagItem fetchObject(Cursor c, SQLiteDatabase db) {
		// Columns 1 and 2 (MasterFid, DocId) are recombined into a Document.ID. The rest follow
		// the SELECT order: Price at 9 and Probability at 13 are read as doubles, and State is at
		// 12.
		return new RealogramPriceTagItem(c.getInt(0), new Document.ID(
				c.getInt(1), c.getInt(2)), c.getInt(3), c.getString(4),
				c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
				c.getDouble(9), c.getInt(10), c.getInt(11), c.getInt(12),
				c.getDouble(13));
	}

	@Override
	public void put(SQLiteDatabase db, RealogramPriceTagItem item, Object key)
			throws SQLiteException, IOException {

		String sql = "REPLACE INTO DS_DocRealogrammPrices "
				+ " (OwnerDistId, MasterFID, DocID, FotoOwnerdistid, FotoGuid, "
				+ " PosX, PosY, Height, Width, Price, FacePosX, FacePosY, "
				+ " State, Probability) "
				+ "VALUES "
				+ "(?, ?, ?, ?, ?, "
				+ " ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+ ")";

		SQLiteStatement statement = db.compileStatement(sql);

		// Fourteen bindings at 1-based indexes, one for each placeholder. State is bound before
		// Probability, as in the column list.
		int idx = 1;
		statement.bindLong(idx++, item.getOwnerDistId());
		statement.bindLong(idx++, item.getDocId().agentId());
		statement.bindLong(idx++, item.getDocId().id());
		statement.bindLong(idx++, item.getPhotoOwnerDistId());
		statement.bindString(idx++, item.getPhotoGuid());
		statement.bindLong(idx++, item.getPosX());
		statement.bindLong(idx++, item.getPosY());
		statement.bindLong(idx++, item.getHeight());
		statement.bindLong(idx++, item.getWidth());

		statement.bindDouble(idx++, item.getPrice());
		statement.bindLong(idx++, item.getFacePosX());
		statement.bindLong(idx++, item.getFacePosY());
		statement.bindLong(idx++, item.getState());
		statement.bindDouble(idx++, item.getProbability());

		statement.execute();
		statement.close();
	}

	@Override
	protected String getFetchQuery() {
		// The numbered trailing comments give the position of each value in the array built by
		// getParameters.
		return "SELECT  r.OwnerDistId, r.MasterFid, "
				+ "r.DocId, r.FotoOwnerDistId, r.FotoGuid, "
				+ "r.PosX, r.PosY, r.Height, r.Width, r.Price, r.FacePosX, r.FacePosY, "
				+ "r.State, r.Probability "
				+ "FROM DS_DocRealogrammPrices r "
				+ "WHERE r.OwnerDistId = ? " // 1
				+ "AND r.MasterFid = ? " // 2
				+ "AND r.DocId = ? " // 3
				+ "AND r.FotoOwnerDistId = ? " // 4
				+ "AND r.FotoGuid = ? "; // 5
	}
}
