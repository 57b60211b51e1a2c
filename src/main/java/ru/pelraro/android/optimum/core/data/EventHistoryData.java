/*
 * Builds a time-ordered history of one event's comments and files and lets the screen change it.
 * `init` must find an event, from the session when opened from a script or from the current event
 * manager, and it throws otherwise. `loadItems` merges comments and files and sorts them by date.
 * Edits write directly into the event's own lists. When the event came from a script session,
 * `setChanged` also flags that session as changed.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.EventManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventComment;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.IEventHistoryItem;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventHistoryData extends InitableImpl {

	protected Event _event;

	protected boolean _isEditable;

	/**
	 * Stays null until `init` finds an event.
	 */
	protected List<IEventHistoryItem> _items;

	// Session for registry changes if EventItem create in script
	private Session _session = null;

	public EventHistoryData() {
		_items = null;
		_isEditable = true;
	}

	@Override
	public void init(Bundle bundle) {
		// Installs an event manager for the session's event and keeps the session so later edits
		// can flag it.
		if (bundle.containsKey("KEY_CREATE_IN_SCRIPT")) {
			_session = Services.getSessionManager().getSession();
			Event event = _session.getEvent();
			Services.setEventManager(new EventManager(event));
		}

		EventManager eventManager = Services.getEventManager();
		_event = eventManager == null ? null : eventManager.getEvent();

		if( _event != null ) {
			_isEditable = ! isEventReadOnly();
			_items = new ArrayList<>(); 
			// Also computes `_isEditable` first, from the event's own flag and the tab and day
			// state.
			loadItems();
		} else 
			throw new NullPointerException();

	}

	/**
	 * Comments are added before files. Ties in the stable sort therefore keep comments ahead of
	 * files with the same date.
	 */
	public void loadItems() {
		_items.clear();

		for (EventComment comment : _event.comments()) {
			_items.add(comment);
		}
		
		for(EventFile file : _event.files()) {
			_items.add(file);
		}
		
		Collections.sort(_items, new Comparator<IEventHistoryItem>() {
			@Override
			public int compare(IEventHistoryItem foo, IEventHistoryItem bar) {
				// Items without a date sort first. Two undated items are ordered by full file
				// name.
				if (foo.getDate() == null)
					if (bar.getDate() == null)
						return foo.getFullFileName().compareTo(bar.getFullFileName());
					else 
						return -1;
				else 
					if (bar.getDate() == null)
						return 1;
				return foo.getDate().compareTo(bar.getDate());
			}
		});
	}

	protected String getString(int id) {
		return getContext().getString(id);
	}
	
	public List<IEventHistoryItem> getItems() {
		return _items;
	}

	public boolean isEventReadOnly() {
		return _event.isReadOnly() || isReadOnly();
	}

	public static boolean isReadOnly() {
		TabsManager tabsManager = Services.getTabsManager();
		DayManager dayManager = DayManager.getInstance();
		return !tabsManager.isTabEditable(TabType.Events) || dayManager.isReadOnly();
	}

	/**
	 * Ignores null or empty text. The new comment records the agent, the current time and the
	 * event's status. `_items` is not updated here; `loadItems` rebuilds it from the event.
	 */
	public void addComment(String commentText) {
		if( commentText == null || commentText.length() == 0 )
			return;

		EventComment comment = new EventComment(Persons.getAgentId(), DateUtils.now(), commentText, _event.getStatus(), 4);
		_event.comments().add(comment);

		setChanged();
	}

	public void editComment(IEventHistoryItem item, String commentText) {
		if( commentText == null || commentText.length() == 0 || item == null )
			return;

		// Only comments can be edited. Other item types are ignored without flagging any change.
		if( item instanceof EventComment ) {
			EventComment comment = (EventComment)item;
			comment.setText(commentText);
			comment.setState(1);
			setChanged();
		}
	}

	public void setChanged() {
		// if is not null, than we create EventComment in Script
		if (_session != null) {
			_session.setChanged();
		}
	}

	public ArrayList<ObjectImage> getImagesArray() {
		ArrayList<ObjectImage> images = new ArrayList<>();
		for( IEventHistoryItem item : _items ) {
			// Keeps photo entries that are event files, converted to images.
			if (item.getType() == IEventHistoryItem.EventHistoryType.Photo && item instanceof EventFile) {
				images.add(((EventFile) item).toObjectImage());
			}
		}
		return images;
	}

	/**
	 * Removes the item from the shown list and from the event. Files are removed from the event by
	 * their image form.
	 */
	public void delete(IEventHistoryItem item) {
		_items.remove(item);

		if (item instanceof EventFile) {
			_event.files().remove(((EventFile) item).toObjectImage());
		} else if (item instanceof EventComment) {
			_event.comments().remove((EventComment)item);
		}
		setChanged();
	}

	public int getClientId() {
		Person client = _event.getClient();
		return client == null ? -1 : client.id();
	}

	/**
	 * Reads the third and fourth underscore-separated parts of the base attribute as the two
	 * numbers of the id, so "a_b_12_345" gives (12, 345). Returns null when the attribute is
	 * missing, has fewer than four parts or a part is not a number.
	 */
	public ObjId getObjectId() {
		AttributeValue baseIdAttr = _event.attributes().getFirstValue(Attributes.ID.ATTR_EVENT_BASE);
		if (baseIdAttr != null) {
			String[] parts = baseIdAttr.getText().split("_");
			if (parts.length >= 4) {
				try {
					return new ObjId(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
