/*
 * Maps a row of DS_FacesItems onto a product id, amount, stock, price and text through annotated
 * setters. Its compareTo against an ObjId lets a list of items be binary-searched by product id.
 */
package ru.pelraro.android.optimum.logic.recommended;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_FacesItems")
public class RecommendedItem implements Comparable<ObjId> {

	public final ObjId id() {
		return _id;
	}

	public final double stock() {
		return _stock;
	}

	public final double amount() {
		return _amount;
	}


	public final double price() {
		return _price;
	}


	public final String text() {
		return _text;
	}


	public final int sortIndex() {
		return _sortingIndex;
	}

	/**
	 * ID and DictID both write into the same ObjId, which together identifies the product.
	 */
	@PersistentObjectMethod(column = "ID", type = Integer.class)
	public final void setId(int id) {
		_id.setId(id);
	}

	@PersistentObjectMethod(column = "DictID", type = Integer.class)
	public final void setDictId(int id) {
		_id.setDictId(id);
	}



	@PersistentObjectMethod(column = "Amount", type = Double.class)
	public final void setAmount(double amount) {
		_amount = amount;
	}
	@PersistentObjectMethod(column = "Stock", type = Double.class)
	public final void setStock(double amount) {
		// Calculation code can also call this to replace the loaded stock.
		_stock = amount;
	}

	@PersistentObjectMethod(column = "Price", type = Double.class)
	public final void setPrice(double price) {
		_price = price;
	}


	@PersistentObjectMethod(column = "Text", type = String.class)
	public final void setText(String text) {
		_text = text;
	}

	/**
	 * Not annotated, so it is never filled from a column, only by code.
	 */
	public final void setSortIndex(int index) {
		_sortingIndex = index;
	}

	/**
	 * Ordering follows the id alone, so items are ordered only as their ids are.
	 */
	@Override
	public int compareTo(ObjId another) {
		return _id.compareTo(another);
	}

	/**
	 * Created up front so the id setters can write into it during loading.
	 */
	private ObjId _id = new ObjId();
	private double _amount;
	private double _stock;
	private double _price;
	private String _text;
	private int _sortingIndex;
}
