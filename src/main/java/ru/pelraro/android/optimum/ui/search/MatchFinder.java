package ru.pelraro.android.optimum.ui.search;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Класс, реализующий алгоритм поиска объекта по заданной строке запроса. Если
 * запрос состоит из нескольких частей (через пробел), то ищет объекты, в
 * которых присутсвуют все части.
 * 
 */
public class MatchFinder implements ISearchAlgorithm {
	private static final int MIN_CHARACTER_COUNT_TO_START_SEARCH = 1;

	private String _queryString = null;
	private ArrayList<String> _queryParts = null;

	private int _searchMode = 0;

	/**
	 * @param queryString Поисковый запрос. Может состоять из нескольких частей,
	 *            разделенных пробелом
	 * @param searchMode мод поиска
	 */
	public MatchFinder(String queryString, int searchMode) {
		// Trimmed and lower-cased once here, so each part is compared in lower case against a
		// lower-cased item string.
		_queryString = queryString != null ? queryString.trim().toLowerCase() : null;

		_queryParts = new ArrayList<String>();
		if (_queryString != null) {
			// StringTokenizer splits on whitespace, so "  ab   cd " gives the parts "ab" and "cd"
			// and never an empty part.
			for (StringTokenizer group = new StringTokenizer(_queryString); group.hasMoreTokens();) {
				String part = group.nextToken();
				_queryParts.add(part);
			}
		}
		_searchMode = searchMode;
	}

	public boolean match(ISearchableItem item) {
		// A null query matches every item.
		boolean result = true;

		if (_queryString != null) {
			// With a minimum of 1, a query that trims to empty matches nothing, because an empty
			// part list would otherwise accept everything.
			if (_queryString.length() < MIN_CHARACTER_COUNT_TO_START_SEARCH) {
				result = false;
			} else {
				String itemString = item.searchableString(_searchMode);

				// An item with no searchable string never matches a non-empty query.
				result = (itemString != null);
				if (result) {

					// Every part must occur somewhere in the item string, in any order: "ab cd"
					// matches "cd-ab".
					for (String queryPart : _queryParts) {
						if (!matchQueryElement(itemString, queryPart)) {
							result = false;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	private boolean matchQueryElement(String itemString, String queryPart) {
		// Lower-cased again for each part; the query parts were already lower-cased in the
		// constructor.
		itemString = itemString.toLowerCase();
		return itemString.contains(queryPart);
	}

}
