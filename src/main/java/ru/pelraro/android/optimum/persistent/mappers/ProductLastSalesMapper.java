/*
 * Loads the quantities and dates of earlier orders, per product, for the client of a given
 * document. The document itself and orders in states 14 and 13 are left out. Rows come back
 * grouped by product and newest first, and fetchObject folds them into one ProductLastSales.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class ProductLastSalesMapper extends DbMapper<ProductLastSales> {

	
	@Override
	protected String getFetchQuery() {
		return "SELECT DS_Orders_Items.iID, DS_Orders_Items.Amount, DS_Orders.orDate " 
			+ "FROM DS_Orders INNER JOIN DS_Orders_Items ON DS_Orders.orID = DS_Orders_Items.orID "
			+ "WHERE DS_Orders.fID2 = ? AND DS_Orders.OrdType = ? AND DS_Orders.orID <> ? AND DS_Orders.fState NOT IN(?, ?) "
			+ "ORDER BY DS_Orders_Items.iID, DS_Orders.orDate DESC";
	}

	@Override
	protected Object[] getParameters(Object id) {
		
		// The id must be a Document; any other type throws ClassCastException.
		Document doc = (Document) id;
		
		return new Object[]{
				doc.getClient().id(),
				doc.getType(),
				doc.getId().id(),
				14,
				13};
	}

	@Override
	public ProductLastSales fetchObject(Cursor cursor, SQLiteDatabase db) {
		ProductLastSales productLastSales = new ProductLastSales();

		// Reads the current row before advancing, so the cursor must already sit on a row when
		// this is called.
		do {
			ProductLastSales.Sale sales = new ProductLastSales.Sale(DateUtil.from(cursor.getDouble(2)), cursor.getDouble(1));
			productLastSales.addSaleFor(cursor.getInt(0), sales);
		} while(cursor.moveToNext());

		return productLastSales;
	}
}
