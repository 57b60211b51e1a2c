/*
 * Loads one price list with all its product prices from a LEFT JOIN of DS_PriceLists and
 * DS_Items_Prices. The base mapper builds the PriceList from the current row. fetchObject then
 * walks forward, adding a product price for each row that belongs to the same list.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

/**
 * Мапер для класса PriceList
 * 
 */
public class PriceListsMapper extends ReflectionMapper<PriceList>
{
	public PriceListsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	public PriceList fetchObject(Cursor cursor, SQLiteDatabase db) {
		// Indexes are looked up by the query's aliases, and getColumnIndexOrThrow fails at once if
		// an alias is renamed.
		int plIdx = cursor.getColumnIndexOrThrow("plID");
		int iIdIdx = cursor.getColumnIndexOrThrow("ProductID");
		int priceIdx = cursor.getColumnIndexOrThrow("Price");
		
		PriceList result = super.fetchObject(cursor, db);
	
		if (result != null) {
			do  {
				if (result.id() == cursor.getInt(plIdx)) {								           
				    result.setProductPrice(cursor.getInt(iIdIdx),
				    		               cursor.getDouble(priceIdx));
				} else {
					// On the first row of another list the cursor steps back one row, so a caller
					// that advances next lands on that row again.
					cursor.moveToPrevious();
				    return result;
				}						
			} while (cursor.moveToNext());
				
		    return result;
		}

		return result;
	}
			
	@Override
	protected String getFetchQuery() {
	    String exp = 
	    	"SELECT " +
		    "DS_PriceLists.plID AS plID, " +
		    "DS_PriceLists.plName AS plName, " +
		    "0 AS plPriority, " +
		    "DS_Items_Prices.iId AS ProductID, " +
		    "DS_Items_Prices.CostRoubles AS Price " +

			"FROM DS_PriceLists " +
		    "LEFT JOIN DS_Items_Prices " +
		    "ON DS_Items_Prices.plID = DS_PriceLists.plID " +

		    "WHERE DS_PriceLists.plID = ?";
	    
	    return exp;
	}

	@Override
	protected Object[] getParameters(Object masterObj) {
	    return new Object[] {masterObj};
	}
	
}
