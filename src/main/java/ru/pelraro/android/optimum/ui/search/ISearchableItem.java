/*
 * Contract for searchable items: a per-mode name, description and matched string, plus the integer
 * id used by results.
 */
package ru.pelraro.android.optimum.ui.search;

public interface ISearchableItem
{
	public static final int DEFAULT_SEARCH_MODE = 0;

	public abstract String name(int searchMode);

	public abstract String description(int searchMode);

	public abstract String searchableString(int searchMode);

	public abstract int id();

}
