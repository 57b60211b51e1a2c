/*
 * Holds an event's comments in order and keeps removed comments in a separate list, so deletions
 * can be reported. Dirty state comes from each comment's own state code plus any pending
 * deletions. entries() walks the changed comments first and then the removed ones, reusing one
 * iterator object as the Item it returns. setUnchanged only forgets the deletions.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.IPersistent;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;

@PersistentObject(table="DS_Events_History")
public class  EventCommentsCollection implements IChangeable, Iterable<EventComment> {
	private ArrayList<EventComment> _items = new ArrayList<EventComment>(3);
	
	/**
	 * Stays null until the first removal. A non-null list alone makes isChanged return true.
	 */
	private ArrayList<EventComment> _deletedItems;
	
	public EventComment get(int index) {
		return _items.get(index);
	}
	
	public int size() {
		return _items.size();
	}
	
	public void add(EventComment item) {
		if( item == null) {
			throw new IllegalArgumentException("Event file must be not null");
		}
		
		_items.add(item);
	}
	
	public void remove(int index) {
		// Removed comments move to the deleted list instead of being dropped.
		EventComment comment = _items.remove(index);
		
		if( _deletedItems == null) {
			_deletedItems = new ArrayList<EventComment>();
		}
		_deletedItems.add(comment);
	}
	
	public void remove(EventComment comment)
	{
		if( comment == null) {
			return;
		}
		
		int i;
		for(i = 0; i < _items.size(); i++) {
			if( _items.get(i).equals(comment)) remove(i);
		}
	}

	public void clear() {
		// Drops the items without recording them as deleted, and discards any pending deletions.
		_items.clear();
		setUnchanged();
	}
	
	@Override
	public Iterator<EventComment> iterator() {
		return _items.iterator();
	}
	
	@Override
	public boolean isChanged() {
		// search about any changes in the collection
		for(EventComment comment : _items) {
			if( comment.isChanged()) return true;
		}
		// Is true if any comment's state counts as changed or any removal is pending.
		return _deletedItems == null ? false : true;
	}

	@Override
	public void setUnchanged() {
		if( _deletedItems != null) {
			_deletedItems.clear();
			_deletedItems = null;
		}
	}
	
	public Iterator<Item> entries() {
		return new PersistentIterator();
	}
	
	/**
	 * Acts as both the iterator and the Item it returns, so value() and isDeleted() describe only
	 * the latest next() result.
	 */
	private class PersistentIterator implements Iterator<Item>, Item {

		private Iterator<EventComment> _it;
		private EventComment _current;
		
		private boolean _isDelete;
		
		PersistentIterator() {
			_isDelete = false;
			
			// The first phase yields only comments whose isChanged is true.
			_it = new PredicativeIterator<EventComment>(_items, new IPredicate<EventComment>() {
				@Override
				public boolean match(EventComment value) {
					return value.isChanged();
				}});
		}
		
		private Iterator<EventComment> iterator() {
			// When the changed items run out, the iterator switches once to the deleted list if
			// one exists. _isDelete stops it from switching again.
			if( !_it.hasNext() && !_isDelete) {
				if (_deletedItems != null) {
					_isDelete = true;
					_it = _deletedItems.iterator();
				}
			}
			return _it;
		}
		
		@Override
		public boolean hasNext() {
			return iterator().hasNext();
		}

		@Override
		public Item next() {
			if( !hasNext()) throw new NoSuchElementException();
			
			_current = iterator().next();
			return this;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isDeleted() {
			return _isDelete;
		}

		@Override
		public EventComment value() {
			return _current;
		}
		
	}
	public interface Item extends IPersistent {
		EventComment value();
	}
}
