/*
 * Loads every unit of the product named by the "key_id" argument into a list, in the units' index
 * order, for display. The list is empty when the product has no units, and getItems returns null
 * until init runs.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;

public class ProductUnitsViewData extends InitableImpl {

	private ArrayList<Unit> _items;
	
	@Override
	public void init(Bundle args) {
		int productId = args.getInt("key_id", -1);
		
		ProductUnits productUnits = Products.getProduct(productId).units();
		_items = new ArrayList<Unit>();
		
		if (productUnits != null) {
			for (int i = 0; i < productUnits.size(); ++i) {
				_items.add(productUnits.getUnitByIndex(i));
			}
		}
	}
	
	public ArrayList<Unit> getItems() {
		return _items;
	}
}
