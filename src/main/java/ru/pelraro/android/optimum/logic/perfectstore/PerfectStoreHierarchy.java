package ru.pelraro.android.optimum.logic.perfectstore;

import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

/**
 * Tree, representing Perfect Store structure
 */
public class PerfectStoreHierarchy extends ProductsTree {
	/** Creates empty hierarchy	 */
	public PerfectStoreHierarchy(){
		// Starts with no root; the mapper sets one.
		super();
	}
}
