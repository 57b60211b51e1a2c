/*
 * Price list mapped from the DS_PRICELISTS columns plID, plName and plPriority, plus an in-memory
 * table of product id to price filled through setProductPrice. As an IProductFilter it accepts
 * only tree nodes whose data has dictId 1 and whose id has a price entry.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

@PersistentObject(table = "DS_PRICELISTS")
public class PriceList implements IValue, IProductFilter {

	@Override
	public int id() {
		return _id;
	}
	
	@Override
	public String name() {
		return _name;
	}
	
	public void setProductPrice(int productId, double price) {
		_prices.put(productId, price);		
	}
	
	public double getProductPrice(int productId) {
		// Products without an entry read as price 0, so isExists is needed to tell a missing price
		// from a zero one.
		return _prices.get(productId, 0.);		
	}

	public boolean isExists(int productId) {
		return _prices.indexOfKey(productId) >= 0;
	}

	public int priority() {
		return _priority;
	}
	
	@Override
	public boolean match(ProductTreeNode data) {
		return data.getData().dictId() == 1 ? isExists(data.getData().id()) : false;
	}
	
	@DatabaseField(name = "plID")	
	private int  _id;
	@DatabaseField(name = "plName")
	private String  _name;
	@DatabaseField(name = "plPriority")
	private int  _priority;
	
	/**
	 * Not mapped to a column; starts empty for each instance and holds only what setProductPrice
	 * stored.
	 */
	private final SparseArray<Double> _prices = new SparseArray<Double>();
}
