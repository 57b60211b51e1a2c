/*
 * Compares products by full name or by short name, chosen at construction. The choice also picks
 * the name "Name" or "ShortName", while any two instances still count as equal.
 */
package ru.pelraro.android.optimum.logic.sort;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class NameSorter implements IAtomarSorter
{
	private boolean _fullNameSort = true;
	
	public NameSorter(boolean fullNameSort)
	{
		_fullNameSort = fullNameSort;
	}

	@Override
	public int compare(ProductTreeItem lhs, ProductTreeItem rhs)
	{
		return _fullNameSort ? Sorters.compareStrings(lhs.fullName(), rhs.fullName())
				: Sorters.compareStrings(lhs.name(), rhs.name());
	}

	@Override
	public String name()
	{
		return _fullNameSort ? "Name" : "ShortName";
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		return (o instanceof NameSorter);
	}
	
}
