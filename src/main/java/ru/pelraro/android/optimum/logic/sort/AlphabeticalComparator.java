/*
 * Orders product tree nodes by the sort index of the item each node holds, then by visible name
 * when the indexes match.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.util.Comparator;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.tree.INode;

public class AlphabeticalComparator implements Comparator<INode<ProductTreeItem>>
{	
	public AlphabeticalComparator()
	{
	}
	
    @Override
    public int compare (INode<ProductTreeItem> lhs, INode<ProductTreeItem> rhs)
	{
    	// Both nodes must carry data, since the results of getData() are used without a null
    	// check.
    	ProductTreeItem l = lhs.getData();
    	ProductTreeItem r = rhs.getData();

    	int result = Sorters.compareInts(l.sortIndex(), r.sortIndex());
		if (result != 0)
			return result;
		return Sorters.compareStrings(l.visibleName(), r.visibleName());
	}
}
