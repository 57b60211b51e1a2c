/*
 * Holds the saved custom filters and applies add, delete and rename operations to storage. init
 * loads the full list; remove and rename look filters up in that loaded list, mark or change them
 * and write them back. addFilter stores a new filter without adding it to the in-memory list, so
 * init must run again for it to appear.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Data class for list of custom filters.
 *
 */
public class CustomFilterListData extends InitableImpl {
	private ArrayList<CustomFilter> _filters;
	
	public CustomFilterListData() {
		super();
		
		_filters = new ArrayList<CustomFilter>();
	}

	@Override
	public void init(Bundle args) {
		_filters = PersistentFacade.getInstance().getCollection(CustomFilter.class, DbOperations.getCustomFilters());
	}

	public ArrayList<CustomFilter> getList() {
		return _filters;
	}
	
	/**
	 * Adds new custom filter to data base.
	 * @param name name of a filter to add.
	 */
	public void addFilter(String name) {
		// Null or empty names are ignored and nothing is stored.
		if (name == null || name.isEmpty())
			return;
		
		CustomFilter filter = new CustomFilter(name);
		PersistentFacade.getInstance().put(filter, null);
	}
	
	/**
	 * Deletes CustomFilter with id 'filterId'.
	 */
	public void removeFilter(int filterId) {
		// Only filters from the last loaded list can be removed; an unknown id does nothing, and a
		// found filter is marked deleted and then written back.
		CustomFilter filter = findFilterById(filterId);
		if (filter != null) {
			filter.delete();
		} else {
			return;
		}
		PersistentFacade.getInstance().put(filter, null);
	}
	
	/**
	 * Renames CustomFilter with id 'filterId'.
	 */
	public void renameFilter(int filterId, String newName) {
		if (newName == null || newName.isEmpty()) {
			return;
		}
		CustomFilter filter = findFilterById(filterId);
		
		if (filter != null) {
			filter.setName(newName);
		} else {
			return;
		}
		PersistentFacade.getInstance().put(filter, null);
	}
	
	/**
	 * Linear search by id over the loaded list; returns null when no filter matches.
	 */
	private CustomFilter findFilterById(int filterId) {
		for (CustomFilter filter : _filters) {
			if (filter.id() == filterId) {
				return filter;
			}
		}
		return null;
	}
}
