/*
 * Looks up a product's units through PersistentFacade by product id, and always reports that units
 * are in use.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;

public class ProductUnitsLoader {
	public final ProductUnits getProductUnits(int productId) {
		return PersistentFacade.getInstance().get(
				ProductUnits.class, productId);
	}
	public boolean isUnitsUsing() {
		return true;
	}
}
