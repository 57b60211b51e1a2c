/*
 * Loads a Warehouse by id together with its stock amounts. get either fetches the DS_Faces row
 * through the reflection mapper, whose fetchObject then adds the amounts, or, for id -1, builds an
 * unnamed warehouse directly. In both paths setProductsAmounts reads DS_StoresAmounts for that
 * store id and fills the warehouse.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Warehouse;

public class StoresMapper extends ReflectionMapper<Warehouse> {

	public StoresMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
	
	@Override
	protected Object[] getParameters(Object params) {
		return new Object[] {params};
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT fID, fName FROM DS_Faces WHERE fID = ?";
	}
	
	@Override
	public Warehouse get(SQLiteDatabase db, Object params) {
		// params must be an Integer. A null value throws NullPointerException when it is unboxed
		// in the comparison below.
		final Integer aWarehouseId = (Integer)params;
		Warehouse warehouse;
		
		// id -1 is a warehouse without a record in DS_Faces
		if (aWarehouseId != -1) {
			warehouse = super.get(db, params);
		} else {
			warehouse = new Warehouse(aWarehouseId, "");			
			warehouse = setProductsAmounts(warehouse, db);
		}

		return warehouse;
	}

	@Override
	public Warehouse fetchObject(Cursor c, SQLiteDatabase db) {
		Warehouse warehouse = super.fetchObject(c, db);
		return setProductsAmounts(warehouse, db);
	}
	
	/**
	 * Each row gives a DictID, an item id and an amount. DictID 1 goes to setAmount, 16 goes to
	 * setPartialAmount, and other values are ignored. If the query fails, the trace is printed and
	 * the warehouse is returned with whatever amounts were already set.
	 */
	private Warehouse setProductsAmounts(Warehouse aWarehouse, SQLiteDatabase db) {
		Cursor c = null;
		
		try {
			final String q = "SELECT DictID, ItemID, Amount "
					+ "FROM DS_StoresAmounts WHERE StoreID = ?";
			
			c = DbHelper.query(db, q, aWarehouse.id());
			
			// Starting before the first row, moveToNext visits every row, or none when the result
			// is empty.
			while (c.moveToNext()) {
				final int dictId = c.getInt(0);
				switch (dictId) {

				case 1:
					aWarehouse.setAmount(c.getInt(1), c.getDouble(2));
					break;
			
				case 16:
					aWarehouse.setPartialAmount(c.getInt(1), c.getDouble(2));
					break;
			
				default:
					break;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return aWarehouse;
	}

}
