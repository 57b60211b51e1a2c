/*
 * One product ordering key, with a name used to list it and to find it within a comparator.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.util.Comparator;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public interface IAtomarSorter extends Comparator<ProductTreeItem>
{
	public String name(); 
}
