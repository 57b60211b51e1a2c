/*
 * Holds one product match for a scanned code: the product id, the unit item id and the unit rate,
 * as read from a database query. The static finder runs the query through the persistence facade
 * and builds one instance per result row. The full Product is loaded only on the first product()
 * call and kept for later calls.
 */
package ru.pelraro.android.optimum.core.marking.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Класс для хранения данных обработки кода; продукт загружается из БД при первом обращении.
 */
public class MarkingCodeProduct {
	
	private int unitItemId;	//единица измерения
	
	private int iid;		//продукт
	
	private double rate;		//коэффициент единицы измерения

	private Product product;
	
	public MarkingCodeProduct(int iid, int unitItemId, double rate) {
		this.unitItemId = unitItemId;
		this.iid = iid;
		this.rate = rate;
	}
	
	public int getIid() {
		return iid;
	}
	
	public int getUnitItemId() {
		return unitItemId;
	}
	
	/**
	 * The rate is cast to int, which truncates toward zero, so a stored 2.5 would be returned as
	 * 2.
	 */
	public int getRate() {
		return (int)rate;
	}
	
	public final Product product() {
		// A null result from the facade is not kept, so the next call queries again.
		if (product == null) {
			product = PersistentFacade.getInstance().get(Product.class, iid);
		}
		return product;
	}
	public static List<MarkingCodeProduct> findProductByCodeAndMpr(String code,
			String mpr) {
		return getProductByQuery(DbOperations.findProductByCodeAndMpr(code, mpr));
	}
	
	private static List<MarkingCodeProduct> getProductByQuery(final DbOperation operation) {
		final List<MarkingCodeProduct> products = new ArrayList<MarkingCodeProduct>();

		PersistentFacade.getInstance().execQuery(
			new QueryMapper() {
				@Override
				protected DbOperation getQuery() {
					return operation;
				}
		
				@Override
				protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
					// Columns are read by position: 0 is the product id, 1 the unit item id and 2
					// the rate, which is read as an int.
					products.add(new MarkingCodeProduct(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
					return true;
				}
			}
		);
		return products;
	}
}
