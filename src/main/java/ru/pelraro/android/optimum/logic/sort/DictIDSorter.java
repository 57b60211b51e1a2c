/*
 * Compares products by dictionary id alone, in ascending integer order, and any two instances
 * count as equal; DynamicComparator applies it before its selected sorter.
 */
package ru.pelraro.android.optimum.logic.sort;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DictIDSorter implements IAtomarSorter
{
	@Override
	public int compare(ProductTreeItem lhs, ProductTreeItem rhs)
	{
		return Sorters.compareInts(lhs.dictId(), rhs.dictId());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		return (o instanceof DictIDSorter);
	}

	@Override
	public String name()
	{
		return "DictID";
	}
	

}
