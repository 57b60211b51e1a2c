package ru.pelraro.android.optimum.ui.search;

/**
 * Decides for one item whether it satisfies a query that was fixed when the implementation was
 * built.
 */
public interface ISearchAlgorithm
{
	/**
	 * Возвращает true, если объект соответствует запросу.
	 */
	public abstract boolean match(ISearchableItem object);

}
