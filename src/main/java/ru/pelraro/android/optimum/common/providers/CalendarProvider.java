/*
 * Reads calendars and events from the device calendar content provider and inserts or deletes
 * events through the application's ContentResolver. The Fields enum and the constructor pick
 * column names and the provider authority from the SDK level, so every query, insert and delete
 * uses the names and URIs that fit the running Android version. Queries map each cursor row to a
 * Calendar or CalendarEvent, and addEvent returns the new row id that deleteEvent later needs.
 * getCalendarId reads the chosen calendar id from shared preferences.
 */
package ru.pelraro.android.optimum.common.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.events.Event;

public class CalendarProvider {

    private final static String URI21 = "content://calendar";
    private final static String URI22 = "content://com.android.calendar";

    /**
     * Each constant holds the column name for API levels below 14 and the one from 14 on; only the
     * account columns differ, e.g. Account is "_sync_account" before 14 and "account_name" after.
     * The choice is made when the enum is first loaded.
     */
    public enum Fields {
        Id("_id", "_id"),
        Name("name", "name"),
        CalendarId("calendar_id", "calendar_id"),
        Title("title", "title"),
        Description("description", "description"),
        Location("eventLocation", "eventLocation"),
        DateStart("dtstart", "dtstart"),
        DateEnd("dtend", "dtend"),
        Account("_sync_account", "account_name"),
        AccountType("_sync_account_type", "account_type"),
        TimeZone("eventTimezone", "eventTimezone");

        private final String _text;

        Fields(String textPre14, String text14) {
            if (Build.VERSION.SDK_INT < 14)
                _text = textPre14;
            else
                _text = text14;
        }

        /**
         * Returns the chosen column name, which is why callers build projections and ContentValues
         * keys with toString().
         */
        public String toString() {
            return _text;
        }
    }

    private Uri _base = null;
    private Uri _calendars = null;
    private Uri _events = null;

    public CalendarProvider() {

        String uriStr = URI22;
        if (Build.VERSION.SDK_INT < 8)
            uriStr = URI21;

        _base = Uri.parse(uriStr);
        _calendars = Uri.withAppendedPath(_base, "/calendars/");
        _events = Uri.withAppendedPath(_base, "/events/");

    }

    /**
     * Returns null when the resolver yields no cursor; otherwise it returns a list, possibly
     * empty, with one CalendarEvent per event row across every calendar, since the query has no
     * selection.
     */
    public List<CalendarEvent> getEvents() {

        ArrayList<CalendarEvent> result = null;

        String columns[] = new String[]{
            Fields.Id.toString(),
            Fields.Title.toString(), Fields.Description.toString(),
            Fields.DateStart.toString(), Fields.DateEnd.toString()
        };
        OptimumApplication app = OptimumApplication.app();
        ContentResolver resolver = app.getContentResolver();

        Cursor cursor = resolver.query(_events, columns, null, null, null);

        if (cursor != null) {
            result = new ArrayList<CalendarEvent>();

            try {
                int iId = cursor.getColumnIndex(Fields.Id.toString());
                int iTitle = cursor.getColumnIndex(Fields.Title.toString());
                int iDescr = cursor.getColumnIndex(Fields.Description.toString());
                int iDateStart = cursor.getColumnIndex(Fields.DateStart.toString());
                int iDateEnd = cursor.getColumnIndex(Fields.DateEnd.toString());

                while (cursor.moveToNext()) {

                    CalendarEvent event = new CalendarEvent();
                    String value;
                    long dateValue;

                    // A missing title or description becomes an empty string, so the event never
                    // holds null text.
                    value = cursor.getString(iTitle);
                    if (value == null)
                        value = new String();
                    event.setSubject(value);

                    value = cursor.getString(iDescr);
                    if (value == null)
                        value = new String();
                    event.setText(value);

                    // A stored time of 0 leaves the date unset instead of setting it to the epoch.
                    dateValue = cursor.getLong(iDateStart);
                    if (dateValue != 0)
                        event.setStartDate(new Date(dateValue));

                    dateValue = cursor.getLong(iDateEnd);
                    if (dateValue != 0)
                        event.setEndDate(new Date(dateValue));

                    // Keeps the provider row id so the event can be deleted later.
                    event.setInCalendarId(cursor.getInt(iId));

                    result.add(event);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same contract as getEvents: null without a cursor, else one Calendar per row; name, account
     * and type are copied as read, so they may be null.
     */
    public List<Calendar> getCalendars() {

        ArrayList<Calendar> result = null;

        String columns[] = new String[] {
            Fields.Id.toString(), Fields.Name.toString(),
            Fields.Account.toString(), Fields.AccountType.toString()
        };
        OptimumApplication app = OptimumApplication.app();
        ContentResolver resolver = app.getContentResolver();

        Cursor cursor = resolver.query(_calendars, columns, null, null, null);

        if (cursor != null) {
            result = new ArrayList<Calendar>();

            try {
                int iId = cursor.getColumnIndex(Fields.Id.toString());
                int iName = cursor.getColumnIndex(Fields.Name.toString());
                int iAccount = cursor.getColumnIndex(Fields.Account.toString());
                int iType = cursor.getColumnIndex(Fields.AccountType.toString());

                while (cursor.moveToNext()) {
                    Calendar calendar = new Calendar();

                    calendar.setId(cursor.getInt(iId));
                    calendar.setName(cursor.getString(iName));
                    calendar.setAccount(cursor.getString(iAccount));
                    calendar.setAccountType(cursor.getString(iType));

                    result.add(calendar);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Inserts the event into the given calendar with times in epoch milliseconds and the device's
     * default time zone id, and returns the new row id or -1. The event's start and end dates must
     * be non-null, since getTime is called on them directly.
     */
    public int addEvent(int calendarId, Event event) {

        int createdEventId = -1;

        ContentValues cevent = new ContentValues();

        cevent.put(Fields.CalendarId.toString(), calendarId);
        cevent.put(Fields.Title.toString(), event.getSubject());
        cevent.put(Fields.Description.toString(), event.getText());
        cevent.put(Fields.DateStart.toString(), event.getStartDate().getTime());
        cevent.put(Fields.DateEnd.toString(), event.getEndDate().getTime());
        cevent.put(Fields.TimeZone.toString(), TimeZone.getDefault().getID());

        OptimumApplication app = OptimumApplication.app();
        ContentResolver resolver = app.getContentResolver();

        Uri result = resolver.insert(_events, cevent);
        // A null URI means no row was inserted, so -1 is returned.
        if (result == null)
            return createdEventId;

        // The new id is the last segment of the returned URI, e.g. 42 for one ending in /42; a
        // non-numeric segment leaves the result at -1.
        String createdId = result.getLastPathSegment();
        try {
            createdEventId = Integer.parseInt(createdId);
        } catch (NumberFormatException e) {
        }

        return createdEventId;
    }

    /**
     * A value of -1 marks an event never stored in the calendar, so nothing is deleted for it.
     */
    public void deleteEvent(Event event) {
        int id = event.getInCalendarId();
        if (id != -1)
            deleteEvent(id);
    }

    /**
     * Deletes by the event's row URI, formed by appending the id to the events URI.
     */
    public void deleteEvent(int eventId) {

        Uri deleteUri = ContentUris.withAppendedId(_events, eventId);
        ContentResolver resolver = OptimumApplication.app().getContentResolver();
        resolver.delete(deleteUri, null, null);
    }

    /**
     * Reads the selected calendar id, stored as a string preference, and defaults to -1 when none
     * is set; a non-numeric stored value makes Integer.parseInt throw NumberFormatException.
     */
    public static int getCalendarId() {

        OptimumApplication app = OptimumApplication.app();
        SharedPreferences prefs = OptimumApplication.app().getSharedPreferences();
        String jalendarIdStr = prefs.getString(app.getString(R.string.pref_calendar_key), "-1");

        return Integer.parseInt(jalendarIdStr);
    }
}
