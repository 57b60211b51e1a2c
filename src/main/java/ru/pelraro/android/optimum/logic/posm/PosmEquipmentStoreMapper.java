/*
 * Loads a POSM store by store id, turning each result row into one item amount and price. A single
 * static cache keeps the store fetched last. A store id with no rows still yields an empty store,
 * and that store is cached too.
 */
package ru.pelraro.android.optimum.logic.posm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;

public class PosmEquipmentStoreMapper extends DbMapper<PosmEquipmentStore>
{	
	/**
	 * Shared by all mapper instances; clearCache empties it.
	 */
	private static PosmEquipmentStore _cache;
	
	@Override
	public void clearCache()
	{
		_cache = null; 
	}

	@Override
	protected String getFetchQuery()
	{
		return "SELECT StoreID, iid, Quantity, Price "
				+ "FROM DS_Posm_Stocks "
				+ "WHERE StoreID = ? ";
	}

	@Override
	protected Object[] getParameters(Object id)
	{
		return new Object[]{id};
	}
	
	@Override
	public PosmEquipmentStore get(SQLiteDatabase db, Object id)
	{
		// The id must be an Integer. A cache hit needs a matching id, so alternating between two
		// stores queries again each time.
		int storeId = (Integer)id;
		
		if(_cache != null && _cache.id() == storeId)
			return _cache;
		
		PosmEquipmentStore store = super.get(db, id);
		
		// When the base lookup gives null, an empty store is built so that callers never receive
		// null.
		if(store == null)
			store = new PosmEquipmentStore(storeId, new SparseArray<Double>(), new SparseArray<Double>());
		
		_cache = store;
		
		return store;
	}

	@Override
	public PosmEquipmentStore fetchObject(Cursor cursor, SQLiteDatabase db)
	{
		// The store id is read from the current row before the loop rewinds to the first row. If
		// an iid repeats, its last row's values win.
		int id = cursor.getInt(0); 
		
		SparseArray<Double> amounts = new SparseArray<Double>(cursor.getCount()); 
		SparseArray<Double> prices = new SparseArray<Double>(cursor.getCount());
		
		if(cursor.moveToFirst())
		{
			do {
				int iid = cursor.getInt(1);
				amounts.put(iid, cursor.getDouble(2));
				prices.put(iid, cursor.getDouble(3));
			} while(cursor.moveToNext());
		}
		
		PosmEquipmentStore store = new PosmEquipmentStore(id, amounts, prices);
		
		return store;
	}

	@Override
	public void put(SQLiteDatabase db, PosmEquipmentStore store, Object id)
			throws SQLiteException, IOException
	{		
	}
}
