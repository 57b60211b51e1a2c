/*
 * Holds the products tree, storage and price manager that allocation consults while placing
 * recommended amounts. RecommendedAmounts.provideConstarint gets one from its calculation
 * listener, and all three fields are fixed once the object is constructed.
 */
package ru.pelraro.android.optimum.logic.recommended;

import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

/**
 * Queries different objects to allocate goods chosen algorithm.
 *
 */
public final class AllocationConstraints {
	private final ProductsTree _tree;
	private final Storage _store;
	private final PriceManager _prices;

	public AllocationConstraints(ProductsTree tree, Storage store,
			PriceManager prices) {
		_tree = tree;
		_store = store;
		_prices = prices;
	}

	public Storage store() {
		return _store;
	}

	public ProductsTree productsTree() {
		return _tree;
	}

	public PriceManager prices() {
		return _prices;
	}
}
