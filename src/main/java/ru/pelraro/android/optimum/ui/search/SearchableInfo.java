/*
 * Searchable item holding one name/description pair per search mode, picked by using the mode as
 * an array index.
 */
package ru.pelraro.android.optimum.ui.search;

import android.util.Pair;

public class SearchableInfo implements ISearchableItem {
	public static class Searchable extends Pair<String, String> {

		public Searchable(String name, String description) {
			super(name, description);
		}

	}

	private Searchable[] _variants;
	private int _id;

	/**
	 * Rejects an empty variant array, so mode 0 always has a pair.
	 */
	public SearchableInfo(Searchable[] variants, int id) {
		if (variants.length == 0) {
			throw new IllegalArgumentException();
		}
		this._variants = variants;
		this._id = id;
	}

	public SearchableInfo(String name, String description, int id) {
		this._variants = new Searchable[] {
				new Searchable(name, description)
		};
		this._id = id;
	}

	/**
	 * A mode outside the variant range yields an empty string rather than an exception;
	 * description and searchableString follow the same rule.
	 */
	public String name(int searchMode) {
		return searchMode >= 0 && searchMode < this._variants.length
				? this._variants[searchMode].first
				: ""; //$NON-NLS-1$
	}

	public String description(int searchMode) {
		return searchMode >= 0 && searchMode < this._variants.length
				? this._variants[searchMode].second
				: ""; //$NON-NLS-1$
	}

	/**
	 * Matching uses the name of the variant, not its description.
	 */
	public String searchableString(int searchMode) {
		return searchMode >= 0 && searchMode < this._variants.length
				? this._variants[searchMode].first
				: ""; //$NON-NLS-1$
	}

	public int id() {
		return this._id;
	}

}
