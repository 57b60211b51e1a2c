/*
 * Splits a search query into lowercase terms and tests text against them. Text matches only when
 * every term appears in it as a substring.
 */
package ru.pelraro.android.optimum.core.search;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.common.ISearchable;

public class MatchFinder {

	/**
	 * Splitting on single spaces leaves empty pieces between repeated spaces, and those are
	 * dropped, so "Red  Car" gives [red, car].
	 */
	public static ArrayList<String> splitQuery(final String query) {
		ArrayList<String> arr = new ArrayList<String>();

		String[] data = query.split(" ");
		for (int i = 0; i < data.length; i++) {
			String temp = data[i].trim();
			if (temp.length() > 0) {
				arr.add(temp.toLowerCase());
			}
		}
		return arr;
	}
	
	/**
	 * An empty term list matches any input, because the loop never clears ok.
	 */
	public static final boolean check(final String data, final ArrayList<String> query) {
		final String input = data.toLowerCase();
		boolean ok = true;
		for (String term: query) {
			if (!input.contains(term)) {
				ok = false;
				break;
			}
		}
		return ok;
	}

	public static final boolean check(final ISearchable data, final ArrayList<String> query) {
		return check(data.getSearchData().toLowerCase(), query);
	}
}
