/*
 * Keeps a document's live attachments in a copy-on-write list, plus a separate list of deleted
 * ones, and tracks whether the live list was modified. Lookups by item ID scan linearly through
 * indexOf, which get, isExists and set all rely on. Deleted items stay reachable through
 * removedItemsIterator and still count in getNextFreeID, so their IDs are not handed out again.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentAttachmentsCollection implements
		Cloneable,
		Iterable<DocumentAttachment>,
		IChangeable {
	
	private boolean _isChanged = false;
	private List<DocumentAttachment> _items;
	private ArrayList<DocumentAttachment> _removedItems;
	
	public DocumentAttachmentsCollection() {
		// Copy-on-write means iterators are snapshots, so set or remove during iteration does not
		// throw ConcurrentModificationException.
		_items = new CopyOnWriteArrayList<DocumentAttachment>();
		_removedItems = new ArrayList<DocumentAttachment>();
	}
	
	public DocumentAttachment getAt(int index) {
		if (index == -1 || index >= _items.size())
			return null;
    	
		return _items.get(index);
    }
	
	public DocumentAttachment get(int itemId) {
		return getAt(indexOf(itemId));
	}
    
	public int indexOf(int attachmentId) {
		for(int i = 0; i < size(); i++)
			if(getAt(i).getItemID() == attachmentId)
				return i;
		return -1;
	}
	
	public boolean isExists(int itemId) {
		return indexOf(itemId) != -1;
	}
	
	public int size() {
		return _items.size();
	}
	   

	/**
	 * Attachments in state 13 go only to the removed list and leave the changed flag untouched.
	 * Otherwise the attachment replaces the entry with the same item ID or is appended: with three
	 * items and a new ID it returns index 3.
	 */
	public int set(DocumentAttachment attachment) {
		// state 13: the attachment is deleted
		if (attachment.getState() == 13) {
			_removedItems.add(attachment);
			return -1;
		}
		_isChanged = true;
		int itemIndex = indexOf(attachment.getItemID());
		if (itemIndex == -1) {
			itemIndex = size();
			_items.add(attachment);
		} else {
			_items.set(itemIndex, attachment);
		}
		return itemIndex;
	}
    
	/**
	 * Causes 7, 4 and 2 drop the item without recording it as deleted; any other cause marks it
	 * state 13 and keeps it in the removed list.
	 */
	public void remove(int cause, int index) {
		_isChanged = true;
		DocumentAttachment attachment = _items.remove(index);
		switch (cause) {
		case 7:
		case 4:
		case 2:
			break;
		default:
			attachment.setState(13);
			if (attachment != null) {
				_removedItems.add(attachment);
			}
			break;
		}
	}
	
	public void clear() {
		_items.clear();
		_removedItems.clear();
	}
	
	@Override
	public Iterator<DocumentAttachment> iterator() {
		return _items.iterator();
	}

	@Override
	public boolean isChanged() {
		return _isChanged;
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}
	
	public Iterator<DocumentAttachment> removedItemsIterator() {
		return _removedItems.iterator();
	}
	
	/**
	 * The scan starts from 1, so the result is at least 2. Live IDs 3 and 7 with removed ID 9 give
	 * 10.
	 */
	public int getNextFreeID() {
		int maxID = 1;
		for(DocumentAttachment att : _items) {
			if(att.getItemID() > maxID)
				maxID = att.getItemID();
		}
		for(DocumentAttachment att : _removedItems) {
			if(att.getItemID() > maxID)
				maxID = att.getItemID();
		}
		return maxID + 1;
	}

	@Override
	public DocumentAttachmentsCollection clone() {
		DocumentAttachmentsCollection other = new DocumentAttachmentsCollection();
		for(DocumentAttachment att : this)
			other._items.add(att.clone());
		
		return other;
	}

	/**
	 * Returns the largest live id below currentID, or -1: ids 2, 5 and 8 with currentID 7 give 5.
	 */
	public int getPreviousID(int currentID) {
		int lastID = -1;

		for (DocumentAttachment item : _items) {
			if (item.id() > lastID && item.id() < currentID)
				lastID = item.id();
		}
		return lastID;
	}
}
