/*
 * Runs searches over a list of searchable items and keeps the last source, query and matches for
 * reading by position. querySearch stores the source and filters it through doSearch;
 * searchResultsCount, searchResultID and getPositionItemByID then read the stored matches, while
 * getSearchResults filters the stored source again into suggestion rows. Most accessors are
 * synchronized on the instance, so a search and reads of its results do not interleave.
 */
package ru.pelraro.android.optimum.ui.search;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;

public class SearchableData implements ISearchableData {
	private String _searchQuery = null;
	private List<ISearchableItem> _source = null;
	private List<ISearchableItem> _results = null;
	private int _searchMode;

	public SearchableData() {
		_results = new ArrayList<ISearchableItem>();

		_source = new ArrayList<ISearchableItem>();
		_searchQuery = null;
		_searchMode = ISearchableItem.DEFAULT_SEARCH_MODE;
	}

	public synchronized String getSearchQuery() {
		return _searchQuery;
	}

	public void setSearchMode(int searchMode) {
		this._searchMode = searchMode;
	}

	public synchronized void querySearch(List<ISearchableItem> source, String query) {
		_source = source;
		_searchQuery = query;
		_results.clear();

		// A blank query is remembered as null, while doSearch still receives the original value
		// and returns the whole source.
		if (query == null || query.trim().length() == 0) {
			_searchQuery = null;
		}

		_results = doSearch(source, query, this._searchMode);
	}

	public static List<ISearchableItem> doSearch(List<ISearchableItem> source, String query, int searchMode) {
		List<ISearchableItem> result = new ArrayList<ISearchableItem>();
		// With no query every source item matches; with ":42" only the item whose id is 42 is
		// returned, and a non-number after the colon is logged and gives an empty list.
		if (query == null || query.trim().length() == 0) {
			result.addAll(source);
		} else {
			query = query.trim();

			// запрос вида ":<id>" ищет объект по идентификатору
			if (query.startsWith(":")) { //$NON-NLS-1$
				try {
					int id = Integer.valueOf(query.substring(1));
					ISearchableItem item = findItemByID(source, id);
					if (item != null) {
						result.add(item);
					}
				} catch (NumberFormatException e) {
					Logger.error("Search", "SearchableData.querySearch", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				long t = System.currentTimeMillis();

				// Each space-separated word must occur, ignoring case, in the item's searchable
				// string for the mode; "red tea" matches "Tea, Red" but not "Red wine".
				ISearchAlgorithm matcher = new MatchFinder(query, searchMode);

				for (ISearchableItem item : source) {
					if (matcher.match(item)) {
						result.add(item);
					}
				}

				t = System.currentTimeMillis() - t;

				Logger.info("SEARCH", "Query = [%s]: Count of items = %d: Search time = %d ms", query, source.size(), t);

			}
		}
		return result;
	}

	private final static ISearchableItem findItemByID(List<ISearchableItem> array, int id) {
		for (ISearchableItem item : array) {
			if (item.id() == id) {
				return item;
			}
		}

		return null;
	}

	public synchronized int searchResultsCount() {
		return _results.size();
	}

	public synchronized int searchResultID(int position) {
		return _results.get(position).id();
	}

	public synchronized SearchResults getSearchResults(String query) {
		SearchResults results = new SearchResults();

		// Only a null or empty query returns early; a query of spaces reaches MatchFinder, which
		// trims it to nothing and then matches no item.
		if (query == null || query.length() == 0) {
			return results;
		}

		long t = System.currentTimeMillis();

		ISearchAlgorithm matcher = new MatchFinder(query, this._searchMode);

		// Filters the source from the last querySearch, which is an empty list until one has run.
		for (ISearchableItem item : _source) {
			if (matcher.match(item)) {
				results.addRow(item.id(), item.name(_searchMode), item.description(_searchMode));
			}
		}

		t = System.currentTimeMillis() - t;

		Logger.info("SEARCH", "Query = [%s]: Count of items = %d: Search time = %d ms", query, _source.size(), t);

		return results;
	}

	public int getSearchMode() {
		return this._searchMode;
	}

	/**
	 * Returns null, not a position, when no stored match has the id.
	 */
	public synchronized Integer getPositionItemByID(int id) {
		for (int i = 0; i < _results.size(); i++) {
			if (_results.get(i).id() == id) {
				return i;
			}
		}

		return null;
	}
}
