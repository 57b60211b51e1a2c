/*
 * Saves and loads planogram compliance records in DS_DocPlanogrammCompliance, where each record
 * ties a document and a photo to a position, size, product, rack and shelf index, action type and
 * comment. put writes all 19 columns with one REPLACE statement built from the item's getters. The
 * fetch query has no WHERE clause and getParameters returns no values, so it selects every row of
 * the table; fetchObject reads one row by column position.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.UUID;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.PlanogramComplianceItem;

public class PlanogramComplianceItemMapper extends DbMapper<PlanogramComplianceItem> {

	@Override
	public PlanogramComplianceItem fetchObject(Cursor cursor, SQLiteDatabase database) {
		// Column 5 is the Guid column of the fetch query, not FotoGuid at position 4.
		String link = cursor.getString(5);
		UUID photoGuid;
		try {
			// A value that UUID.fromString rejects is replaced by a new random UUID, so a row with
			// a malformed GUID still loads, though with an id that changes on every read.
			photoGuid = UUID.fromString(link);
		} catch (IllegalArgumentException iae) {
			photoGuid = UUID.randomUUID();
		}
		// Columns 1 and 2 (MasterFID and DocID) become the Document.ID; the remaining positions
		// follow the fetch query's column order through State at 18.
		return new PlanogramComplianceItem(
				cursor.getInt(0),
				new Document.ID(cursor.getInt(1), cursor.getInt(2)), cursor.getInt(3),	cursor.getString(4),		
				photoGuid,	cursor.getInt(6), cursor.getInt(7),		cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), 
				cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15), cursor.getInt(16),
				cursor.getString(17), cursor.getInt(18));
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The fetch query has no placeholders, so the id is ignored and an empty array matches it.
		return new Object[] { };
	}

	@Override
	public void put(SQLiteDatabase database, PlanogramComplianceItem object, Object id) throws SQLiteException, IOException {
		// The id argument is not used; every key column, including owner, document and photo ids,
		// comes from the object.
		final String query = "REPLACE INTO DS_DocPlanogrammCompliance" + 
				" (OwnerDistId, MasterFID, DocID, FotoOwnerdistid, FotoGuid, Guid, " +
				"id,  PosX, PosY, Height, Width, product_index, rack_index, shelf_index, iId,  Planogramm_iid, " + 
				"action_type, Comment, State) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement statement = database.compileStatement(query);
		statement.bindLong(1, object.getOwnerDistId());
		statement.bindLong(2, object.getDocId().agentId());		
		statement.bindLong(3, object.getDocId().id());		
		statement.bindLong(4, object.getPhotoOwnerDistId());		
		statement.bindString(5, object.getPhotoGuid());		
		statement.bindString(6, object.getGuid());		
		statement.bindLong(7, object.getId());		
		statement.bindLong(8, object.getPosX());		
		statement.bindLong(9, object.getPosY());		
		statement.bindLong(10, object.getHeight());		
		statement.bindLong(11, object.getWidth());		
		statement.bindLong(12, object.getProductIndex());		
		statement.bindLong(13, object.getRackIndex());		
		statement.bindLong(14, object.getShelfIndex());		
		statement.bindLong(15, object.getIID());		
		statement.bindLong(16, object.getPlanogramId());		
		statement.bindLong(17, object.getActionType());		
		statement.bindString(18, object.getComment());		
		statement.bindLong(19, object.getState());		
		
		statement.execute();
		statement.close();
	}

	@Override
	protected String getFetchQuery() {
		// Column order here fixes the cursor positions fetchObject relies on, so adding or moving
		// a column means changing both.
		final String query = "SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, Guid, " +
				"id, PosX, PosY, Height, Width, product_index, rack_index, shelf_index, iID, " +
				"Planogramm_iid, action_type, Comment, State " +
				"FROM DS_DocPlanogrammCompliance";
		return query;
	}
}
