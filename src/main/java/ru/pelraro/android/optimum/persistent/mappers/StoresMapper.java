/*
 * Loads warehouses from DS_Faces through the reflection-based base mapper and fills each one with
 * per-item amounts from DS_StoresAmounts. Both a normal fetch and the id -1 case go through
 * setProductsAmounts, which looks up amounts by the store's id.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class StoresMapper extends ReflectionMapper<Warehouse> {

	public StoresMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {

		super();
	}

    @Override
    public Warehouse get(SQLiteDatabase db, Object id) {

    	// The id must be an Integer; -1 skips the DS_Faces lookup and builds a store with an empty
    	// name, whose amounts are still loaded for StoreID -1.
    	if ((Integer)id != -1){
    		return super.get(db, id);
    	}
        return setProductsAmounts(new Warehouse((Integer)id,""), db);
    }

	@Override
	public Warehouse fetchObject(Cursor cursor, SQLiteDatabase db) {

		return setProductsAmounts(super.fetchObject(cursor, db), db);
	}
	
	@Override
	protected String getFetchQuery() {
		return "SELECT fID, fName FROM DS_Faces WHERE fID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[] {id};
	}

	/**
	 * On SQLiteException the trace is printed and the store is returned with whatever amounts were
	 * set before the error; the cursor is closed either way.
	 */
	private Warehouse setProductsAmounts(Warehouse store, SQLiteDatabase db) {

		Cursor cursor = null;
		try {
			cursor = DbHelper.query(db,
					"SELECT DictID, ItemID, Amount FROM DS_StoresAmounts WHERE StoreID = ?",
					store.id());
			
			while (cursor.moveToNext()) {
				// DictID selects whether the row holds a full or a partial amount
				switch (cursor.getInt(0)) {
				// Rows whose DictID is neither 1 nor 16 are skipped. Column 1 is ItemID and column
				// 2 is Amount, following the SELECT order.
				case 1:
					store.setAmount(cursor.getInt(1), cursor.getDouble(2));
					break;
				case 16:
					store.setPartialAmount(cursor.getInt(1), cursor.getDouble(2));
					break;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
		}
		return store;
	}
	
}
