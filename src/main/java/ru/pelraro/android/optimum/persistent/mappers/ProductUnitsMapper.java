/*
 * Serves each product's measuring units from an in-memory map keyed by product id. The first get
 * reads all of DS_Units into descriptions. It then walks DS_UnitsItems sorted by product and
 * level, building one ProductUnits per product from the units whose description exists. The map is
 * kept until clearCache, after which the next get builds it again.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.io.InvalidClassException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.persistent.DbOperation;

public class ProductUnitsMapper extends DbMapper<ProductUnits> {

	/**
	 * Null until the first get, and empty after a failed or empty build.
	 */
	private SparseArray<ProductUnits> _cache;
	
	public ProductUnitsMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {

	}
	
	@Override
	public ProductUnits get(SQLiteDatabase db, Object id) {
		
		if(_cache == null) {
			_cache = createCache(db);
		}
		// The id must unbox to an int, so a non-Integer id throws ClassCastException and a null id
		// throws NullPointerException; an unknown id yields null.
		return _cache.size() == 0 ? null : _cache.get((int)id);
	}
	
	private static final String prepareGetDescriptionQeury() {
		return "SELECT * FROM DS_Units";
	}
	
	/**
	 * Maps DS_Units column 0 to its columns 1 to 3, relying on the SELECT * column order. Returns
	 * null when the table is empty. A SQLiteException is not caught here and reaches the handler
	 * in createCache.
	 */
	private SparseArray<UnitDescription> getUnitsDescription(SQLiteDatabase db) {
		final SparseArray<UnitDescription> description = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(prepareGetDescriptionQeury(), null);
			if (cursor.moveToFirst()) {
				SparseArray<UnitDescription> descriptions = new SparseArray<UnitDescription>(
						cursor.getCount());
				do {
					UnitDescription d = new UnitDescription();
					d.name = cursor.getString(1);
					d.signature = cursor.getString(2);
					d.standard = cursor.getString(3);
					descriptions.put(cursor.getInt(0), d);
				} while (cursor.moveToNext());

				return descriptions;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return description;
	}
	
	private SparseArray<ProductUnits> createCache(SQLiteDatabase db) {
		long t = System.currentTimeMillis();
		Cursor cursor = null;
		SparseArray<ProductUnits> cache = new SparseArray<ProductUnits>();
		try {
			
			SparseArray<UnitDescription> units_description = getUnitsDescription(db);
			
			String sql = "SELECT iid, unitId, level, rate FROM DS_UnitsItems ORDER BY iid, level";
			cursor = db.rawQuery(sql, null);
			int lastiID = -1;
			SparseArray<Unit> units = null;
			if (cursor.moveToFirst()) 
			{
				do {
					int iid = cursor.getInt(0); 
					int unitID = cursor.getInt(1);
					int level = cursor.getInt(2);

					// A null description map from an empty DS_Units gives no description.
					UnitDescription description = units_description == null ? null : units_description.get(unitID);
					Unit unit = null;
					
					// A unit id without a description is skipped, yet the product still gets an
					// entry, possibly with no units.
					if(description != null) {
						unit = new Unit(unitID, level, cursor.getDouble(3), description.name, description.signature, description.standard);
					}
					
					// ORDER BY keeps each iid's rows together, and the finished group is stored
					// when iid changes. Example: for rows (10,1,0), (10,2,1), (11,1,0), product 10
					// is stored with levels 0 and 1 on reaching the third row, and the step after
					// the loop stores 11.
					if(lastiID != iid && lastiID != -1) {
						cache.put(lastiID, new ProductUnits(units));
						units = null;
					}
					
					if(units == null) {
						units = new SparseArray<Unit>(3);
					}
					if(unit != null) {
						// Keyed by level, so a repeated level for one product keeps the later row.
						units.put(level, unit);
					}
					lastiID = iid;
				} while (cursor.moveToNext());
				
				// Stores the last group, which no change of iid flushed.
				if(lastiID != -1 && units != null) {
					cache.put(lastiID, new ProductUnits(units));
				}
			}
		} catch (SQLiteException e) {
			// On failure, the groups stored so far stay in the returned cache.
			Logger.error(this.getClass().toString(), "get object fail: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The build time is logged even when the build failed.
			t = System.currentTimeMillis() - t;
			Logger.debug("ProductUnitsMapper", "Creation time = %d ms", t);
		}
		
		return cache;
	}

	@Override
	public ArrayList<ProductUnits> get(SQLiteDatabase db, DbOperation operation) {
        throw new UnsupportedOperationException();
	}

	@Override
	public ProductUnits fetchObject(Cursor cursor, SQLiteDatabase db) {
		return null;
	}

	/**
	 * The get override reads DS_UnitsItems directly and does not call this query.
	 */
	@Override
	protected String getFetchQuery() {
		return "SELECT  DS_MerObjects.ID, "
				+ " DS_Units.UnitID AS UnitID, "
				+ " DS_Units.UnitName AS UnitName, "
				+ " DS_Units.UnitSign AS UnitSign, "
				+ " DS_Units.GostName AS GostName, "
				+ " DS_UnitsItems.Rate AS Rate, "
				+ " DS_UnitsItems.Level AS Level" 
				+ " FROM DS_MerObjects "
				+ " INNER JOIN DS_UnitsItems ON DS_UnitsItems.iID = DS_MerObjects.ID"
				+ " INNER JOIN DS_Units ON DS_Units.UnitID = DS_UnitsItems.UnitID"
				+ " WHERE DS_MerObjects.DictID = ? AND DS_MerObjects.merTypeID = ?"
				+ " ORDER BY DS_MerObjects.ID, DS_UnitsItems.Level";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// These values fill DictID and merTypeID in the query; the id argument is ignored.
		return new Object[]{1, 225};
	}
	
	 @Override
    public void clearCache() {
        if (_cache != null) {
            // The next get rebuilds the map from the database.
            _cache.clear();
            _cache = null;
        }
    }
	 
	 /**
	  * Holds the name, sign and standard name read from DS_Units columns 1 to 3.
	  */
	 private final class UnitDescription {
		 public String name;
		 public String signature;
		 public String standard;
	 }

}
