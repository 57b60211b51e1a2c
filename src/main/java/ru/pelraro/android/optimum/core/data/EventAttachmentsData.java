/*
 * Supplies the attachment list of the current event as images. `init` clears the items and
 * attributes. When it is opened from a script, it first installs an event manager wrapping the
 * session's event. It then copies every file of the event into the list. The class also provides
 * the camera naming format, deletion from the event's files, and the read-only check for the
 * Events tab.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.io.File;

import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.EventManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class EventAttachmentsData extends AttachmentsListData {

	/**
	 * Creates the temporary event-files directory if needed, then names the photo after the
	 * current time in milliseconds. Two calls in the same millisecond yield the same name.
	 */
	private static final class EventAttachmentNameFormat implements IAttachmentNameFormat {
		private static final long serialVersionUID = 6632577552241666389L;

		@Override
		public String getName() {
			String dir = PathManager.getEventsFilesTempPath();

			File filesDirectory = new File(dir);
			if (!filesDirectory.exists()) {
				filesDirectory.mkdirs();
			}
			return String.format("%s/%s.jpg", dir, System.currentTimeMillis());
		}
	};

	@Override
	public void init(Bundle bundle) {
		_items.clear();
		_attrs = new SparseArray<>();

		// Replaces any current event manager with one for the session's event.
		if (bundle.containsKey("KEY_CREATE_IN_SCRIPT")) {
			Event event = Services.getSessionManager().getSession().getEvent();
			Services.setEventManager(new EventManager(event));
		}

		EventManager eventManager = Services.getEventManager();
		Event event = eventManager == null ? null : eventManager.getEvent();

		// With no event, the list stays empty.
		if (event == null)
			return;

		for (EventFile file : event.files()) {
			_items.add(file.toObjectImage());
		}
	}

	@Override
	public int getClientId() {
		EventManager eventManager = Services.getEventManager();
		Event event = eventManager == null ? null : eventManager.getEvent();
		if (event != null) {
			Person client = event.getClient();
			// Returns -1 when there is no event or the event has no client.
			return client == null ? -1 : client.id();
		} else 
			return -1;
	}

	public static IAttachmentNameFormat getCameraFormat() {
		return new EventAttachmentNameFormat();
	}

	public void delete(ObjectImage image) {

		EventManager eventManager = Services.getEventManager();
		Event event = eventManager == null ? null : eventManager.getEvent();
		if (event == null) return;
		
		// Changes only the event's file list. `_items` loaded by `init` keeps the entry.
		event.files().remove(image);
	}

	/**
	 * Read-only when the Events tab is not editable or the current day is read-only.
	 */
	public static boolean isReadOnly() {
		TabsManager tabsManager = Services.getTabsManager();
		DayManager dayManager = DayManager.getInstance();
		return  !tabsManager.isTabEditable(TabType.Events) || dayManager.isReadOnly();
	}
}
