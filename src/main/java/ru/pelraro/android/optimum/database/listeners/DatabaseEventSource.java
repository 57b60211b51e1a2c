/*
 * Keeps a registry of database listeners and notifies them when the database is loaded or updated.
 * Both listener kinds share one list of Object, and each fire method dispatches by instanceof, so
 * an object implementing both interfaces gets only OnDatabaseLoaded from fireEvent. Listeners
 * added as one-time are also recorded in a second list and are dropped from the main list after
 * any fire call finishes.
 */
package ru.pelraro.android.optimum.database.listeners;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DatabaseEventSource {
	private List<Object> _listeners = new ArrayList<Object>();
	/**
	 * Holds the same references as _listeners; removeOneTimeListeners empties it after every fire.
	 */
	private List<Object> _oneTimeListeners = new ArrayList<Object>();
	
	/**
	 * Passed as the group set by fireEvent(db); stays null when the no-argument constructor was
	 * used.
	 */
	private Set<Integer> _allSyncGroups;
	
	public DatabaseEventSource() {
		
	}

	public DatabaseEventSource(Set<Integer> allGrops) {
		_allSyncGroups = allGrops;
	}

	public void addListener(IDatabaseLoadedListener object) {
		addListener(object, false);
	}
	
	public void addListener(IDatabaseLoadedListener object, boolean oneTime) {
		_listeners.add(object);
		if (oneTime) {
			_oneTimeListeners.add(object);
		}
	}
	
	public void addListener(IDatabaseUpdatedListener object) {
		addListener(object, false);
	}

	public void addListener(IDatabaseUpdatedListener object, boolean oneTime) {
		_listeners.add(object);
		if (oneTime) {
			_oneTimeListeners.add(object);
		}
	}

	public void clear() {
		_listeners.clear();
		_oneTimeListeners.clear();
	}

	public void fireEvent(SQLiteDatabase db) {
		// Callbacks must not add or remove listeners here, because the ArrayList iterator fails on
		// concurrent change.
		for(Object object : _listeners) {
			if (object instanceof IDatabaseLoadedListener) {
				((IDatabaseLoadedListener) object).OnDatabaseLoaded(db);
			}else if (object instanceof IDatabaseUpdatedListener) {
				((IDatabaseUpdatedListener) object).OnDatabaseUpdated(db, _allSyncGroups);
			}
		}		
		removeOneTimeListeners();
	}

	public void fireEvent(SQLiteDatabase db, Set<Integer> removedGroups) {
		for(Object object : _listeners) {
			if (object instanceof IDatabaseLoadedListener) {
				((IDatabaseLoadedListener) object).OnDatabaseLoaded(db);
			}else if (object instanceof IDatabaseUpdatedListener) {
				((IDatabaseUpdatedListener) object).OnDatabaseUpdated(db, removedGroups);
			}
		}		
		removeOneTimeListeners();		
	}

	public void fireEventOnlyUpdated(SQLiteDatabase db, Set<Integer> updatedGroups) {
		for(Object object : _listeners) {
			if (object instanceof IDatabaseUpdatedListener) {
				((IDatabaseUpdatedListener) object).OnDatabaseUpdated(db, updatedGroups);
			}
		}		
		// One-time listeners that are only IDatabaseLoadedListener are removed here too, although
		// this method did not call them.
		removeOneTimeListeners();
	}
	
	private void removeOneTimeListeners() {
		for(Iterator<Object> iterator = _oneTimeListeners.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			_listeners.remove(object);
			iterator.remove();
		}
	}
}
