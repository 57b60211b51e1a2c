/*
 * Keeps an in-memory map from item id to ProductUnits, built on the first lookup and reused until
 * clearCache drops it. The build reads every DS_Units row into descriptions keyed by unit id. It
 * then walks DS_UnitsItems sorted by item and level, and turns each row that has a description
 * into a Unit stored under its level. The list form of get is not supported.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.InvalidClassException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.log.Logger;

public class ProductUnitsMapper extends DbMapper<ProductUnits> {
	
	/**
	 * Text columns of one DS_Units row, kept by unit id so that each DS_UnitsItems row can be
	 * joined to its description in memory.
	 */
	private final class UnitDescription {
		public String name;
		public String signature;
		public String standard;
	}

	
	/**
	 * Null until the first get, then built once and reused, so table changes are not seen until
	 * clearCache.
	 */
	private SparseArray<ProductUnits> _cache; 
	
	public ProductUnitsMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException 
	{
		super();
	}

	@Override
	public ProductUnits get(SQLiteDatabase db, Object param) 
	{
		if (_cache == null)
		{
			_cache = createCache(db);
		}
		
		// param must be an Integer item id. Unknown ids give null, and so does every id when the
		// build found no rows.
		return _cache.size() == 0 ? null : _cache.get((Integer)param);
	}
	
	private SparseArray<ProductUnits> createCache(SQLiteDatabase db)
	{
		long delta = System.currentTimeMillis();
		SparseArray<ProductUnits> cache = new SparseArray<ProductUnits>();
		Cursor cursor = null;
		
		try
		{
			SparseArray<UnitDescription> descriptions = getUnitsDescription(db);
			String sql = "SELECT iid, unitId, level, rate FROM DS_UnitsItems ORDER BY iid, level";
			cursor = db.rawQuery(sql, null);
			SparseArray<Unit> units = null;
			Unit unit = null;
			// -1 means no item has been read yet, so the first row does not flush an empty group.
			int iid = -1;
			// rows are ordered by item, so units are collected until the item id changes
			for (boolean result = cursor.moveToFirst(); result; 
				 result = cursor.moveToNext())
			{
				int nextItem = cursor.getInt(0);
				int unitId = cursor.getInt(1);
				int level = cursor.getInt(2);
				
				// descriptions is null when DS_Units is empty, and then no Unit is made for any
				// row.
				UnitDescription descr = descriptions == null ? null : descriptions.get(unitId);
				if (descr != null)
				{
					unit = new Unit(unitId, level, cursor.getDouble(3), 
									descr.name, descr.signature, descr.standard);
				}
				
				// Rows (5,L1),(5,L2),(7,L1) store item 5 with levels 1 and 2 when the row for 7
				// arrives. The unit for 7 was built above but is added only after the fresh array
				// is made.
				if (iid != nextItem && iid != -1)
				{
					cache.put(iid, new ProductUnits(units));
					units = null;
				}
				
				if (units == null)
				{
					units = new SparseArray<Unit>(3);
				}
				
				// A unit id without a description still keeps its item, so an item can map to an
				// empty ProductUnits.
				if (unit != null)
				{
					units.put(level, unit);
				}
				
				iid = nextItem;
				unit = null;
			}

			// Stores the last group, which no item change flushes.
			if (iid != -1 && units != null)
				cache.put(iid, new ProductUnits(units));
		}
		catch (SQLiteException e)
		{
			// Items stored before the error stay in the returned cache, and that cache is kept.
			Logger.error(this.getClass().toString(),"get object fail: ", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			
			Logger.debug("ProductUnitsMapper", "Creation time = %d ms", System.currentTimeMillis() - delta);
		}
		
		return cache;
	}
	
	@Override
	public ArrayList<ProductUnits> get(SQLiteDatabase db, DbOperation operation) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Object[] getParameters(Object parameter) {
		final int persons = 1;
		return new Object[] { persons, 225 };
	}

	@Override
	public ProductUnits fetchObject(Cursor cursor, SQLiteDatabase db) {
		return null;
	}

	@Override
	protected String getFetchQuery() {
		return new StringBuilder()
			.append("SELECT ")
			.append(" DS_MerObjects.ID, ")
			.append(" DS_Units.UnitID AS UnitID, ")
			.append(" DS_Units.UnitName AS UnitName, ")
			.append(" DS_Units.UnitSign AS UnitSign, ")
			.append(" DS_Units.GostName AS GostName, ")
			.append(" DS_UnitsItems.Rate AS Rate, ")
			.append(" DS_UnitsItems.Level AS Level")
			.append(" FROM DS_MerObjects ")
			.append(" INNER JOIN DS_UnitsItems ON DS_UnitsItems.iID = DS_MerObjects.ID")
			.append(" INNER JOIN DS_Units ON DS_Units.UnitID = DS_UnitsItems.UnitID")
			.append(" WHERE DS_MerObjects.DictID = ?" +
					" AND DS_MerObjects.merTypeID = ?")
			.append(" ORDER BY DS_MerObjects.ID, DS_UnitsItems.Level")
			.toString();
	}

	@Override
	public void clearCache() 
	{
		// Setting the cache to null makes the next get rebuild it from the database.
		if (_cache != null)
		{
			_cache.clear();
			_cache = null;
		}
	}

	private SparseArray<UnitDescription> getUnitsDescription(SQLiteDatabase db)
	{

		SparseArray<UnitDescription> descriptions = null;
		Cursor cursor = null;
		
		final String sql = "SELECT * FROM DS_Units";
		
		// There is no catch here, so an SQLiteException reaches the catch in createCache.
		try
		{
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst())
			{
				descriptions = new SparseArray<UnitDescription>(cursor.getCount());
				do
				{
					UnitDescription d = new UnitDescription();
					// Columns are read by position, so this depends on the column order of
					// DS_Units: id, then name, sign and standard.
					d.name = cursor.getString(1);
					d.signature = cursor.getString(2);
					d.standard = cursor.getString(3);
					descriptions.put(cursor.getInt(0), d);
				} 
				while (cursor.moveToNext());
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return descriptions;
	}
	
}
