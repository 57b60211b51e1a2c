/*
 * Saves a perfect-store calculated value by deleting its matching row and, unless told otherwise,
 * inserting a fresh one, all inside one transaction. The agent id from Persons becomes MasterFid
 * on both statements. Read methods return null and the listener is ignored.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.perfectstore.PSCalculationValue;

public class PSCalculationValuesMapper implements IDbMapper<PSCalculationValue>  {

	@Override
	public void clearCache() {
		// do nothing
	}

	@Override
	public ArrayList<PSCalculationValue> get(SQLiteDatabase db,
			DbOperation operation) {
		return null;
	}

	@Override
	public PSCalculationValue get(SQLiteDatabase db, Object parameter) {
		return null;
	}

	@Override
	public void setListener(IMapperListener<PSCalculationValue> listener) {
	}

	@Override
	public void put(SQLiteDatabase db, PSCalculationValue object, Object parameter)
		throws SQLiteException, IOException {

		try {
			// The delete and insert share this transaction, so a failed insert also undoes the
			// delete.
			db.beginTransaction();
			// The match uses seven fields, including Guid, so a put first clears the previous copy
			// of this exact value and acts like an upsert.
			DbHelper.execSQL(db, "DELETE FROM DS_PerfectStore_CalculatedValues WHERE MasterFid = ? AND mFid = ? AND ValueDate = ? AND NodeNumber = ? AND ValueIdNodeType = ? AND AttrValueId = ? AND Guid = ?",
					Persons.getAgentId(),
					object.getFid(),
					object.getDate(),
					object.getNodeNumber(),
					object.getValueIdNodeType(),
					object.getAttrValueId(),
					object.getGuid());	

			// A null parameter or Boolean.TRUE means save; FALSE leaves only the delete, which
			// removes the value. Any non-Boolean parameter throws ClassCastException.
			boolean isSave = parameter == null || (Boolean)parameter;
			
			if( isSave)
			{
				// The sixteen placeholders follow the column list in order; TreeId is always 327
				// and State is always 1.
				DbHelper.execSQL(db,
						"INSERT INTO DS_PerfectStore_CalculatedValues (MasterFid, mFid, ValueDate, NodeNumber, ValueIdNodeType, AttrId, AttrValueId, TreeId, Guid, Dept, Father, GuidPS, Value, MaxValue, ValuesVersionDate, State) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Persons.getAgentId(),
						object.getFid(),
						object.getDate(),
						object.getNodeNumber(),
						object.getValueIdNodeType(),
						object.getAttrId(),
						object.getAttrValueId(),
						327,
						object.getGuid(),
						object.getDepth(),
						object.getFather(),
						object.getGuidPS(),
						object.getValue(),
						object.getMaxValue(),
		                object.getVersionDate(),
		                1);	
			}
			// This is reached only when both statements succeed; otherwise endTransaction rolls
			// everything back.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}
}
