/*
 * Supplies color, icons and bold or italic style for each item.
 */
package ru.pelraro.android.optimum.logic;

public interface IGraphicalAttributesProvider<T>
{
	public Integer colorFor(T item);
	
	public int[] iconsFor(T item);
	
	public boolean boldStyleFor(T item);
	
	public boolean italicStyleFor(T item);
}
