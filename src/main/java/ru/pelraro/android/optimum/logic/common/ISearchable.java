package ru.pelraro.android.optimum.logic.common;

/**
 * interface allowing to search in object
 * returning searchable data
 *
 */
public interface ISearchable extends ru.pelraro.android.optimum.common.ISearchable {
	/**
	 * Identifier of the object for search results.
	 */
	int searchId();
	String searchName();
	String searchComment();
	/**
	 * Combined text to match search queries against.
	 */
	String getSearchData();
}
