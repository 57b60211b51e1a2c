/*
 * Loads a price list together with its product prices from one query that left-joins DS_PriceLists
 * to DS_Items_Prices, giving one row per priced product; plPriority is always 0.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.PriceList;

public class PriceListsMapper extends ReflectionMapper<PriceList> {

	public PriceListsMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
	}
	@Override
	protected Object[] getParameters(Object criteria) {
		return new Object[] { criteria };
	}
	
	@Override
	protected String getFetchQuery() {
		final String sql = "SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, "
					+ "0 AS plPriority, DS_Items_Prices.iId AS ProductID, "
					+ "DS_Items_Prices.CostRoubles AS Price "
					+ "FROM DS_PriceLists LEFT JOIN DS_Items_Prices ON "
					+ "DS_Items_Prices.plID = DS_PriceLists.plID "
					+ "WHERE DS_PriceLists.plID = ?";
		return sql;
	}

	@Override
	public PriceList fetchObject(Cursor cursor, SQLiteDatabase db) {
		final int idPrId = cursor.getColumnIndexOrThrow("plID");
		final int idProductId = cursor.getColumnIndexOrThrow("ProductID");
		final int idPrice = cursor.getColumnIndexOrThrow("Price");
		
		// super.fetchObject builds the list from the current row. The loop then adds that row's
		// product price and the price of each following row with the same plID.
		PriceList priceList = super.fetchObject(cursor, db);
		
		if(priceList != null)
        do{
        	if (priceList.id() != cursor.getInt(idPrId)){
        		// On a row of another list the cursor steps back, so the caller's next moveToNext
        		// lands on that row; otherwise the cursor ends past the last row.
        		cursor.moveToPrevious();
        		break;
        	}
        	
        	priceList.setProductPrice(cursor.getInt(idProductId),
					cursor.getDouble(idPrice));
        }while(cursor.moveToNext());
		
		return priceList;
	}
}
