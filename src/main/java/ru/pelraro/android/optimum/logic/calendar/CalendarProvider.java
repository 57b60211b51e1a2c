/*
 * Reads and writes the device calendar content provider: it lists events and calendars as
 * CalendarEvent and Calendar objects, inserts an Event into a chosen calendar and deletes events
 * by row id. The constructor picks the provider authority by SDK level and builds the calendars
 * and events URIs that every method then uses. Fields supplies the column names, switching to
 * newer names at SDK 14. Both query methods return null when the resolver gives no cursor, and
 * they close every cursor they read.
 */
package ru.pelraro.android.optimum.logic.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.pelraro.android.optimum.logic.events.Event;

public class CalendarProvider 
{
	//SDK< 8
	private static final String URI21 ="content://calendar";
	//SDK >= 8
	private static final String URI22 ="content://com.android.calendar";

	private Uri _base = null; 	
	private Uri _calendars = null;
	private Uri _events = null;
		
	/**
	 * Column names are resolved when the enum loads: below SDK 14 the first argument is used,
	 * otherwise the second. Only Account and AccountType differ between the two.
	 */
	public static enum Fields
	{
		Id("_id", "_id"),
		Name("name", "name"),
		CalendarId("calendar_id", "calendar_id"), 
		Title("title", "title"),
		Description("description", "description"),
		Location("eventLocation", "eventLocation"),
		DateStart("dtstart", "dtstart"),
		DateEnd("dtend", "dtend" ),
		Account("_sync_account", "account_name"),
		AccountType("_sync_account_type", "account_type"),
		TimeZone("eventTimezone", "eventTimezone");		
		
		private final String _text; 
		
		Fields(String api7, String api8)
		{
			if (Build.VERSION.SDK_INT < 14)
			{
				_text = api7;
			}
			else
			{
				_text = api8;
			}
		}
		
        @Override
        public String toString() 
        {
            return _text;
        }
	}

	private Context _context;
		
	public CalendarProvider(Context context)
	{
		_context = context;		
	
		String uri;
		
		// The authority is chosen by SDK level, with the older one below 8. This threshold is
		// separate from the SDK 14 switch in Fields.
		if (Build.VERSION.SDK_INT < 8)
		{
			uri = URI21;
		}
		else
		{
			uri = URI22;
		}
		
		_base = Uri.parse(uri);
		// Both collection URIs derive from _base, so getEvents, addEvent and deleteEvent share one
		// events URI.
		_calendars = Uri.withAppendedPath(_base, "/calendars/");
		_events = Uri.withAppendedPath(_base, "/events/");		
	}
	
	/**
	 * Queries every event row with no selection or sort order and maps each row to a
	 * CalendarEvent. It returns null if the resolver returns no cursor, and an empty list if there
	 * are no rows.
	 */
	public List<CalendarEvent> getEvents() 
	{	
		
		String[] fields = {
							Fields.Id.toString(),
							Fields.Title.toString(),							
							Fields.Description.toString(),
							Fields.DateStart.toString(),
							Fields.DateEnd.toString()
						};
						
		List<CalendarEvent> events = null;	
		
		Cursor cursor = _context.getContentResolver().query(
								_events,
								fields,
								null,
								null,
								null
								); 
		
		if (cursor != null)
		{
			events = new ArrayList<CalendarEvent>();
			
			try
			{						
				// Column indexes are looked up once, before the loop, instead of for each row.
				int idId = cursor.getColumnIndex(Fields.Id.toString());
				int idSubject = cursor.getColumnIndex(Fields.Title.toString());
				int idText = cursor.getColumnIndex(Fields.Description.toString());
				int idDateStart = cursor.getColumnIndex(Fields.DateStart.toString());
				int idDateEnd = cursor.getColumnIndex(Fields.DateEnd.toString());
				
				while(cursor.moveToNext())
				{								
					CalendarEvent event = new CalendarEvent();

					String subject = cursor.getString(idSubject);

					// A missing title or description becomes an empty string, so callers get a
					// non-null subject and text.
					if (subject == null)
					{
						subject = new String();
					}
					
					event.setSubject(subject);
					
					String text = cursor.getString(idText);
					
					if (text == null)
					{
						text = new String();				
					}
					
					event.setText(text);					
					
					long startDate = cursor.getLong(idDateStart);
				
					// A stored value of 0 leaves the date unset rather than producing an epoch
					// Date.
					if (startDate != 0)
					{
						event.setStartDate( new Date(startDate));
					}
					
					long endDate = cursor.getLong(idDateEnd);
					
					if (endDate != 0)
					{
						event.setEndDate( new Date(endDate));
					}					
					
					// The provider row id is kept so the event can later be removed through
					// deleteEvent.
					event.setInCalendarId(cursor.getInt(idId));
					
					events.add(event);
				}	
			}
			finally
			{
				cursor.close();				
			}	
		}
		
		return events;
	}	
	
	/**
	 * Lists every calendar row and, like getEvents, returns null when no cursor comes back. Name,
	 * account and account type are kept exactly as read, possibly null; Calendar.toString falls
	 * back across them.
	 */
	public List<Calendar> getCalendars() 
	{
		String[] fields = {
							Fields.Id.toString(),			 
							Fields.Name.toString(),
							Fields.Account.toString(),					
							Fields.AccountType.toString()
						};
						
		List<Calendar> calendars = null;
		
		Cursor cursor = _context.getContentResolver().query(
							_calendars,
							fields,
							null,
							null,
							null); 
		
		if (cursor != null)
		{
			calendars = new ArrayList<Calendar>();
			
			try
			{
				int idId = cursor.getColumnIndex(Fields.Id.toString());
				int idName = cursor.getColumnIndex(Fields.Name.toString());
				int idAccount = cursor.getColumnIndex(Fields.Account.toString());
				int idAccountType = cursor.getColumnIndex(Fields.AccountType.toString());
				
				while(cursor.moveToNext())
				{
					Calendar calendar = new Calendar();
					
					calendar.setId(cursor.getInt(idId));
					calendar.setName(cursor.getString(idName));
					calendar.setAccount(cursor.getString(idAccount));
					
					calendar.setAccountType(cursor.getString(idAccountType));
					
					calendars.add(calendar);					
				}
			}
			finally
			{
				cursor.close();
			}		
		}
		
		return calendars;
	}
	
	/**
	 * Returns the new row id parsed from the insert URI, or -1 when the last segment is not a
	 * number or the insert fails. Start and end dates must be non-null.
	 */
	public int addEvent(int calendarId, Event event)
	{
		ContentValues values = new ContentValues();	
		
		values.put(Fields.CalendarId.toString(), 
					calendarId);	
		
		values.put(Fields.Title.toString(), 
					event.getSubject());
		
		values.put(Fields.Description.toString(), 
				event.getText());		
		
		// Dates are stored as epoch milliseconds; a null start or end date throws
		// NullPointerException here, before any insert happens.
		values.put(Fields.DateStart.toString(),
					event.getStartDate().getTime());
		
		values.put(Fields.DateEnd.toString(),
					event.getEndDate().getTime());
		
		// The event time zone is the device's default zone id at the moment of insertion.
		values.put(Fields.TimeZone.toString(),
				TimeZone.getDefault().getID());
		
		Uri result = _context.getContentResolver().insert(_events, values);
		
		int id = -1;
		
		if (result == null)
			return id;
		
		try
		{
			// The inserted row's URI ends in its id, e.g. a final segment "42" returns 42; a
			// non-numeric segment leaves id at -1.
			String idString = result.getLastPathSegment();	
			id = Integer.parseInt(idString);
		} 
		catch (NumberFormatException e)
		{
		}
				
		return id;
	}
	
	public void deleteEvent(Event event)
	{		
		// -1 is CalendarEvent's unset marker, so events never stored in a calendar are ignored.
		int id = event.getInCalendarId();
		
		if (id != -1)
		{
			deleteEvent(id);
		}
	}
	
	public void deleteEvent(int id)
	{
		// The id is appended to the events URI, so the delete targets that single row.
		Uri event = ContentUris.withAppendedId(_events, id);
		_context.getContentResolver().delete(event, null, null);		
	}
}
