/*
 * Event subtype that records where the event lives in the device calendar: the native row id,
 * which is -1 until set, and a separate string event id.
 */
package ru.pelraro.android.optimum.logic.calendar;

import ru.pelraro.android.optimum.logic.events.Event;

public class CalendarEvent extends Event {
	/*
	 * Native Calendar Id
	 */
	protected int _inCalendarId = -1;		
	protected String _eventId = null;
	
    public String getEventId(){
        return _eventId;
    }
    
    public void setEventId(String value){
        _eventId = value;
    }
    
	/**
	 * -1 marks an event not stored in a calendar; CalendarProvider.deleteEvent(Event) skips such
	 * events.
	 */
	@Override
	public int getInCalendarId() {		
		return _inCalendarId;
	}
	
	@Override
	public void setInCalendarId(int id) {
		_inCalendarId = id;
	}
}
