/*
 * Keeps a fixed id, name and description, returns them unchanged through the ISearchable
 * accessors, and offers a combined lowercase string for matching.
 */
package ru.pelraro.android.optimum.core.search;

import ru.pelraro.android.optimum.logic.common.ISearchable;

/*
 * Simple wrapper to create search object from data.
 * */
public class SearchableWrapper implements ISearchable {

	private int id;
	private String name;
	private String description;
	
	public SearchableWrapper(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}
	
	@Override
	public int searchId() {
		return id;
	}

	@Override
	public String searchName() {
		return name;
	}

	@Override
	public String searchComment() {
		return description;
	}

	/**
	 * Joins name and description in lowercase with a space so query terms can match either field.
	 * Both must be non-null.
	 */
	@Override
	public String getSearchData() {
		return name.toLowerCase() + " " + description.toLowerCase();
	}

}
