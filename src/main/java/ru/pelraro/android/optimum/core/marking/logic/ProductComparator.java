/*
 * Orders assembly marking objects by the sort index of their products, and falls back to the
 * product name when the indexes are equal.
 */
package ru.pelraro.android.optimum.core.marking.logic;

import java.util.Comparator;

import ru.pelraro.android.optimum.core.marking.assembly.AssemblyMarkingObject;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.sort.Sorters;

public class ProductComparator implements Comparator<AssemblyMarkingObject> {

	@Override
	public int compare(AssemblyMarkingObject object1,
			AssemblyMarkingObject object2) {
		Product product1 = object1.product();
		Product product2 = object2.product();
		int result = Sorters.compareInts(product1.sortIndex(), product2.sortIndex());
		if (result != 0) {
			return result;
		}
		// The tie-break uses String.compareTo, so name order is case-sensitive and follows
		// character codes.
		return product1.name().compareTo(product2.name());
	}

}
