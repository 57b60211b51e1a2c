/*
 * Sorts products by their rank in a store item list and then by name, with fullNameSort choosing
 * the name column for both steps. The first sorter that tells two items apart decides. Because
 * this order is fixed, the comparator never reports a change.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class PerfectStoreComparator implements Products.IProductComparator
{

	private ArrayList<IAtomarSorter> _atoms = new ArrayList<IAtomarSorter>();
	
	public PerfectStoreComparator(boolean fullNameSort, int psGuid, int nodeGuid)
	{
		init(fullNameSort, psGuid, nodeGuid);
	}

	private final void init(boolean fullNameSort, int psGuid, int nodeGuid)
	{
		IAtomarSorter s = new PSSortIndexSorter(fullNameSort, psGuid, nodeGuid);
		
		_atoms.add(s);
		_atoms.add(new NameSorter(fullNameSort));
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (IAtomarSorter s : _atoms)
		{
			sb.append(s.name());
			sb.append(";");
		}
		return sb.toString();
	}

	@Override
	public int compare(ProductTreeItem lhs, ProductTreeItem rhs)
	{
		// Unranked items tie on rank and so fall through to the name comparison.
		for (IAtomarSorter s : _atoms)
		{
			if (s == null)
				continue;

			int res = s.compare(lhs, rhs);
			if (res != 0)
				return res;
		}

		return 0;
	}

	@Override
	public boolean isChanged()
	{
		return false;
	}

	@Override
	public void setUnchanged() {}


}
