/*
 * Holds the responsibles of one event in insertion order and reports whether it has unsaved
 * changes. A change is an item whose id() is -1 or a non-null deleted-items list; setUnchanged,
 * also called by clear, resets only the latter. Lookups by person id scan the list and return the
 * first match.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.ArrayList;
import java.util.Iterator;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.Person;

/**
 * Коллекция ответственных за событие
 *
 */

@PersistentObject(table= "DS_EventsAssignments")
public class EventResponsibleCollection implements IChangeable, Iterable<EventResponsible> {

	private ArrayList<EventResponsible> _items;
	private ArrayList<EventResponsible> _deletedItems;
	
	public EventResponsibleCollection() {
    	// A capacity of 3 only presizes the backing array; the list still grows past it.
    	this._items = new ArrayList<EventResponsible>(3);
	}

	public EventResponsible get(int itemIndex) {
    	return this._items.get(itemIndex);
	}
	
	public int size() {
		return this._items.size();
	}
	
	public void clear() {
		this._items.clear();
		// After clear, isChanged returns false because no items remain and the deleted list is
		// dropped.
		setUnchanged();
	}
	
	@Override
	public Iterator<EventResponsible> iterator() {
		return this._items.iterator();
	}

	/**
	 * Check whether the collection has new or deleted items.
	 * 
	 **/
	@Override
	public boolean isChanged() {		
		for (EventResponsible item : _items) {
			if (item.id() == -1)
				return true;
		}

		// With no -1 item, the result depends only on whether _deletedItems exists, not on how
		// many entries it holds.
		return _deletedItems != null? true : false;
	}		
	
	/**
	 * Clean array with deleted items. Denote that instance is unchanged.
	 **/
	@Override
	public void setUnchanged() {
		if (_deletedItems != null) {
			_deletedItems.clear();
			// Setting the list to null, not just emptying it, is what makes isChanged return
			// false.
			_deletedItems = null;
		}
	}
	
	public void add(EventResponsible item) {
		_items.add(item);
	}

	/**
	 * Добавить ответственного
	 */
	
	public void add(Event curEvent, Person person) {
		// Author, event and client come from the event, and id and name from the person; the
		// constructor also seeds a planned status. Duplicates are not checked, so adding the same
		// person twice gives two entries.
		_items.add(new EventResponsible(curEvent.getAuthorId(), curEvent.id(), curEvent.getClientId(), person.id(), person.name()));

	}

	public boolean isEmpty() {
		return _items.isEmpty();
	}


	public boolean contains(int perId) {
		// Compares against id(), the master fid, so perId must be a person id, not an event or
		// client id.
		for (EventResponsible resp: _items) {
			if (resp.id() == perId)
				return true;
		}
		return false;	
	}
	
	public EventResponsible findBy(int masterFid) {
		for (EventResponsible resp: _items) {
			// With duplicate ids, only the first entry is ever returned; null means no match.
			if (resp.id() == masterFid)
				return resp;
		}
		return null;		
	}
	
}
