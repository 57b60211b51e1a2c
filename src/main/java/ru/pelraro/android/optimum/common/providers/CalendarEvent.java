/*
 * Event that also carries its row id in the device calendar, -1 until set, which
 * CalendarProvider.deleteEvent checks before deleting anything.
 */
package ru.pelraro.android.optimum.common.providers;

import ru.pelraro.android.optimum.logic.events.Event;

public class CalendarEvent extends Event {

	protected int _inCalendarId = -1;
	protected String _eventId = null;

	public CalendarEvent() {
		super();
	}

	public String getEventId() {
		return _eventId;
	}

	public void setEventId(String eventId) {
		_eventId = eventId;
	}



	@Override
	public int getInCalendarId() {
		return _inCalendarId;
	}


	@Override
	public void setInCalendarId(int inCalendarId) {
		_inCalendarId = inCalendarId;
	}
}
