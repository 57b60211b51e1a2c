/*
 * Collects past sale amounts and dates per product for a document's client, taken from orders of
 * the same type other than the document itself.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.docs.Document;

public class ProductLastSalesMapper extends DbMapper<ProductLastSales> {
	@Override
	protected Object[] getParameters(Object criteria) {
		// The values fill the query's placeholders in order: client fID2, order type, excluded
		// orID, then 14 and 13 as excluded fState values.
		Document doc = (Document) criteria;
		
		return new Object[] {doc.getClient().id(), doc.getType(), doc.getId().id(), 
							 14, 13 };
	}
	
	@Override
	public ProductLastSales fetchObject(Cursor cursor, SQLiteDatabase db) {
		
		ProductLastSales lastSales = new ProductLastSales();
		
        // The do-while reads the current row first, so the cursor must already be on a row. Rows
        // are sorted by product and newest date first, so each product's sales are added newest
        // first.
        do{
        	ProductLastSales.Sale sale = new ProductLastSales.Sale(
                     DateUtils.from(cursor.getDouble(2)), 
                     (cursor.getDouble(1)));

        	lastSales.addSaleFor(cursor.getInt(0), sale);
        }while(cursor.moveToNext());
           
        return lastSales;  
	}

	@Override
	protected String getFetchQuery() {
		final String sql = 
			"SELECT DS_Orders_Items.iID, DS_Orders_Items.Amount, DS_Orders.orDate " +
			"FROM DS_Orders INNER JOIN DS_Orders_Items ON DS_Orders.orID = " +
			"DS_Orders_Items.orID WHERE DS_Orders.fID2 = ? " +
			"AND DS_Orders.OrdType = ? AND DS_Orders.orID <> ? " +
			"AND DS_Orders.fState NOT IN(?, ?) " +
			"ORDER BY DS_Orders_Items.iID, DS_Orders.orDate DESC";
		return sql;
	}
}
