/*
 * Saves and loads recognised realogram boxes in DS_DocRealogramm, each tied to a document and a
 * photo and holding position, size, item id, a duplicate flag, state and probability. Reads are
 * keyed by five values from a RealogramItem.ID and left-join DS_Items to add the item's text. put
 * writes one row with a REPLACE statement built from the item's getters.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;

public class RealogramItemMapper extends DbMapper<RealogramItem> {

	@Override
	public RealogramItem fetchObject(Cursor cursor, SQLiteDatabase database) {
		// Column 1 (MasterFID) and 2 (DocID) form the Document.ID; position 10 is the Dublicate
		// column, read as true for any value above 0, so a stored 1 gives true.
		RealogramItem item = new RealogramItem(
				cursor.getInt(0),
				new Document.ID(cursor.getInt(1), cursor.getInt(2)),
				cursor.getInt(3),
				cursor.getString(4),
				cursor.getInt(5),
				cursor.getInt(6),
				cursor.getInt(7),
				cursor.getInt(8),
				cursor.getInt(9),
				cursor.getInt(10) > 0,
				cursor.getInt(11),
				cursor.getDouble(12));
		// Column 13 comes from the LEFT JOIN, so it is null when the item id has no DS_Items row.
		item.setIIDText(cursor.getString(13));
		return item;
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The five values follow the WHERE placeholders: owner, master and document ids, then
		// photo owner and photo GUID.
		RealogramItem.ID realogramId = (RealogramItem.ID) id;
		Document.ID docId = realogramId.getDocId();
		return new Object[] {realogramId.getOwnerDistId() , 
				docId.agentId(),
				docId.id(),
				realogramId.getPhotoOwnerDistId(),
				realogramId.getPhotoGuid()};
	}

	@Override
	public void put(SQLiteDatabase database, RealogramItem object, Object id) throws SQLiteException, IOException {
		final String query = "REPLACE INTO DS_DocRealogramm " + 
				" (OwnerDistId, MasterFID, DocID, FotoOwnerdistid, FotoGuid, " +
				" PosX, PosY, Height, Width, iId, Dublicate, State, Probability) " +
				"VALUES (?, ?, ?, ?, ?, " +
				" ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement statement = database.compileStatement(query);
		statement.bindLong(1, object.getOwnerDistId());
		statement.bindLong(2, object.getDocId().agentId());
		statement.bindLong(3, object.getDocId().id());
		statement.bindLong(4, object.getPhotoOwnerDistId());	
		statement.bindString(5, object.getPhotoGuid());
		statement.bindLong(6, object.getPosX());
		statement.bindLong(7, object.getPosY());
		statement.bindLong(8, object.getHeight());
		statement.bindLong(9, object.getWidth());
		statement.bindLong(10, object.getIID());
		// The duplicate flag is stored as 1 or 0, which fetchObject turns back into a boolean with
		// a greater-than-zero test.
		statement.bindLong(11, object.isDuplicate() ?1:0);
		statement.bindLong(12, object.getState());
		// Probability is bound as a double and read back with getDouble, unlike the other numeric
		// columns.
		statement.bindDouble(13, object.getProbability());
		statement.execute();
		statement.close();
	}

	@Override
	protected String getFetchQuery() {
		// The join uses LEFT JOIN so boxes whose item id is not in DS_Items are still returned.
		final String query = "SELECT r.OwnerDistID, r.MasterFID, " +
							"r.DocID, r.FotoOwnerdistid, r.FotoGuid, " +
							"r.PosX, r.PosY, " +
							"r.Height, r.Width, r.iID, " +
							"r.Dublicate, r.State, r.Probability, i.iIDText " +
							"FROM DS_DocRealogramm r " +
							" LEFT JOIN DS_Items i ON r.iID = i.iID "
							+ "WHERE r.OwnerDistID = ? "
							+ " AND r.MasterFID = ?"
							+ " AND r.DocID = ?"
							+ " AND r.FotoOwnerdistid = ?"
							+ " AND r.FotoGuid = ?";
		return query;
	}
}
