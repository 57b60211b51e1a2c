/*
 * Answers the platform's search-suggestion queries from in-memory lists rather than a database.
 * Lists are registered and removed through the static synchronized methods; query picks the most
 * recently registered list, splits the text into terms with MatchFinder and returns one cursor row
 * per matching item, with columns in COLUMNS order.
 */
package ru.pelraro.android.optimum.core.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * Search suggestions for the list shown last: lists register their items under a tag with
 * initSearch() and drop them with clear(); a query (content://authority/search_suggest_query/text)
 * returns the items of the latest registered list whose search data hold every word of the text.
 * Choosing a suggestion sends ACTION_VIEW with the item id as the last segment of the data.
 */
public class SearchSuggesterProvider extends ContentProvider {

	/**
	 * Column order must match the row arrays built in query.
	 */
	public static final String[] COLUMNS = new String[] {
		"_id",
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA
	};

	/**
	 * Insertion order decides which list is current: the last entry is the latest registered.
	 */
	private static final LinkedHashMap<String, List<? extends ISearchable>> _lists =
			new LinkedHashMap<String, List<? extends ISearchable>>();

	public static synchronized void initSearch(String tag, List<? extends ISearchable> list) {
		// Removing first moves a re-registered tag to the end; a plain put on an existing key
		// would keep its old place in the order.
		_lists.remove(tag);
		// Copied, so later changes to the caller's list do not reach the suggestions.
		_lists.put(tag, new ArrayList<ISearchable>(list));
	}

	public static synchronized void clear(String tag) {
		_lists.remove(tag);
	}

	/**
	 * Example: registering a, then b, then a again makes a's list current; clear(a) then makes b's
	 * current; with none registered the result is null.
	 */
	private static synchronized List<? extends ISearchable> currentList() {
		List<? extends ISearchable> last = null;
		for (Map.Entry<String, List<? extends ISearchable>> entry : _lists.entrySet()) {
			last = entry.getValue();
		}
		return last;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		List<? extends ISearchable> list = currentList();
		String query = uri.getLastPathSegment();
		// With no text typed, the last segment is the query path constant itself, and an empty
		// cursor is returned.
		if (list == null || query == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
			return cursor;
		}

		ArrayList<String> terms = MatchFinder.splitQuery(query);
		// Counts matches only, giving each row a _id from 0.
		int row = 0;
		for (ISearchable item : list) {
			if (MatchFinder.check(item, terms)) {
				cursor.addRow(new Object[] {
					row++,
					item.searchName(),
					item.searchComment(),
					Intent.ACTION_VIEW,
					"content://" + uri.getAuthority() + "/item/" + item.searchId()
				});
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
