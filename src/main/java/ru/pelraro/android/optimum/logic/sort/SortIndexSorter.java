/*
 * Orders products by sort index, then by visible name when the indexes match. DynamicComparator
 * adds one at the front whenever the requested names yield none.
 */
package ru.pelraro.android.optimum.logic.sort;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class SortIndexSorter implements IAtomarSorter
{
	@Override
	public int compare(ProductTreeItem lhs, ProductTreeItem rhs)
	{
		if (lhs.sortIndex() != rhs.sortIndex())
			return Sorters.compareInts(lhs.sortIndex(), rhs.sortIndex());
		return Sorters.compareStrings(lhs.visibleName(), rhs.visibleName());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		return (o instanceof SortIndexSorter);
	}

	@Override
	public String name()
	{
		return "Sort";
	}

}
