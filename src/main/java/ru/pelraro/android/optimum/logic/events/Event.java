/*
 * Holds one event record whose annotated fields map to columns of the DS_Events table, together
 * with its attributes, files, comments and responsible persons. Those related collections are
 * loaded lazily from PersistentFacade on first access, and an empty collection is used when
 * nothing is found. The client, author and responsible Person objects are resolved by id through
 * Persons.getClient and cached in fields that are not persisted. Each setter rejects null or -1
 * and sets _isChanged only when the value actually differs. isChanged combines that flag with the
 * dirty state of the files, attributes and comments collections.
 */
package ru.pelraro.android.optimum.logic.events;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.IPersistent;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Only fields marked with DatabaseField map to columns. The cached Person objects, the loaded
 * collections, _prevStatusId, _editStart, the attribute pair and _isChanged live in memory only.
 */
@PersistentObject(table="DS_Events")
public class Event implements IEntity, IPersistent, ISearchable {

	/**
	 * Each key constant's value is its own name.
	 */
	public static final String KEY_AUTHOR_ID = "KEY_AUTHOR_ID";
	
	public static final String KEY_CREATE_THEME = "KEY_CREATE_THEME";
	public static final String KEY_CREATE_AUTHOR_ID = "KEY_CREATE_AUTHOR_ID";
	public static final String KEY_CREATE_RESPONSIBLE_ID = "KEY_CREATE_RESPONSIBLE_ID";
	public static final String KEY_CREATE_CLIENT_ID = "KEY_CREATE_CLIENT_ID";
	public static final String KEY_CREATE_ATTR_ID = "KEY_CREATE_ATTR_ID";
	public static final String KEY_CREATE_ATTRVALUE_ID = "KEY_CREATE_ATTRVALUE_ID";
	public static final String KEY_CREATE_IN_SCRIPT = "KEY_CREATE_IN_SCRIPT";

	public static final String KEY_SAMPLE_EVENT_ID = "KEY_SAMPLE_EVENT_ID";
	public static final String KEY_SAMPLE_AUTHOR_ID = "KEY_SAMPLE_AUTHOR_ID";
	public static final String KEY_SAMPLE_CLIENT_ID = "KEY_SAMPLE_CLIENT_ID";
	public static final String KEY_EVENT_ID = "KEY_EVENT_ID";
	
	/**
	 * Stays 0 until setId assigns it. searchId and id() return this value.
	 */
	@DatabaseField(name="EvID")
	private int _id = 0;
	
	@DatabaseField(name="EvDate")
	private Date _creationDate;

	@DatabaseField(name="EvBeginDate")
	private Date _startDate;
	
	@DatabaseField(name="EvEndDate")
	private Date _endDate;
	
	@DatabaseField(name="EvSubject")
	private String _subject = "";
	
	@DatabaseField(name="EvText")
	private String _text = "";
	
	@DatabaseField(name="ExID")
	private String _exId = "";
	
	/**
	 * The column is declared with type Integer. The field starts as ContactPerson.Null rather than
	 * null.
	 */
	@DatabaseField(name="EvContact",type=Integer.class)
	private ContactPerson _contactPerson = ContactPerson.Null;
	
	/**
	 * A value of -1 means no client. The constructor stores -1 when it is given a null client.
	 */
	@DatabaseField(name="EvClientID")
	private int _clientId = -1;
	
	/**
	 * Filled by getClient or setClient. It is not persisted.
	 */
	private Person _client;
	
	@DatabaseField(name="AuthorID")
	private int _authorId = -1;
	
	private Person _author;
	
	@DatabaseField(name="MasterFID")
	private int _responsiblePersonId = -1;
	
	private Person _responsible;
	
	@DatabaseField(name="EvSeverity")
	private int _importanceId = -1;
	
	@DatabaseField(name="EvType")
	private int _typeId = -1;
	
	@DatabaseField(name="EvStatus")
	private int _statusId = -1;
	
	@DatabaseField(name="CalendarId")
	private int _calendarId = -1;
	
	@DatabaseField(name="InCalendarId")
	private int _inCalendarId = -1;
	
	@DatabaseField(name="EditedToday")
	private int _edited = 0;
		
	/**
	 * Compared against fixed codes in isDeleted and isReadOnly. delete() is the only method here
	 * that writes it.
	 */
	@DatabaseField(name="State")
	private int _state;
	
	/**
	 * A value of 0 means no previous status has been recorded. setStatus fills it once, on the
	 * first real change.
	 */
	private int _prevStatusId = 0;
	
	private EventFilesCollection _files;
	private EventAttributes _attributes;
	private EventCommentsCollection _comments;
	private EventResponsibleCollection _responsibles;
	
	/**
	 * Set once by onStartEdit and never reset in this class.
	 */
	private Date _editStart;
	
	/**
	 * This attribute/value pair is kept in memory only. A value of -1 in either field means the
	 * pair is unset, and getAttrValuePair then returns null.
	 */
	private int _attrId = -1;
	private int _attrValueId = -1;
	
	/**
	 * Tracks changes to this object's own fields only. The collections keep their own dirty state.
	 */
	private boolean _isChanged;
	
	@Override
	public boolean isChanged()
	{
		// Calling files(), attributes() and comments() here can trigger their lazy load from
		// PersistentFacade.
		return _isChanged || 
				files().isChanged() ||
				attributes().isChanged() ||
				comments().isChanged();
	}
	
	@Override
	public void setUnchanged()
	{
		_isChanged = false;
		files().setUnchanged();
		// The field is read directly so that attributes are not loaded just to be reset. files()
		// and comments() are loaded if they are still null.
		if (_attributes != null) {
			_attributes.setUnchanged();
		}
		comments().setUnchanged();
	}

	/**
	 * Leaves every field at its declared default, with _isChanged false.
	 */
	public Event()
	{}
	
	/**
	 * The author must be non-null because author.id() is dereferenced; a null client becomes id
	 * -1. The responsible person defaults to the author. The end date is now plus seven days:
	 * Calendar adds 7 to DAY_OF_YEAR, rolling the month or year as needed. The new event starts
	 * out marked changed.
	 */
	public Event(Person client, Person author, int importance)
	{
		_isChanged = true;
		_clientId = client != null ? client.id() : -1;
		_client = client;
		_author = author;
		_authorId = author.id();
		_responsiblePersonId = author.id();
		_responsible = author;
		_importanceId = importance;

		_creationDate = DateUtils.now();
		_startDate = DateUtils.nowDate();
		
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR,7);
		_endDate = c.getTime();
	}
	
	@Override
	public String name() {
		return null;
	}

	@Override
	public int id() {
		return _id;
	}
	
	/**
	 * The IEntity type is fixed at 0. The event type id comes from getType instead.
	 */
	@Override
	public int type() {
		return 0;
	}
	
	@Override
	public String exId() {
		
		return _exId;
	}
	
	@Override
	public int sortIndex() {
		return 0;
	}
	
	@Override
	public EventAttributes attributes() {
		// On the first call the attributes owned by this event are fetched. A null result is
		// replaced with an empty collection, so the method never returns null and later calls
		// return the same instance.
		if( _attributes == null) {
			_attributes = PersistentFacade.getInstance().get(EventAttributes.class, this);
			if( _attributes == null) {
				_attributes = new EventAttributes();
			}
		}
		return _attributes;
	}
	
	public EventFilesCollection files() {
		if( _files == null) {
			// Uses the same lazy load as attributes(): fetch once, fall back to an empty
			// collection, then reuse it.
			_files = PersistentFacade.getInstance().get(EventFilesCollection.class, this);
			if( _files == null) {
				_files = new EventFilesCollection();
			}
		}
		return _files;
	}
	
	public EventCommentsCollection comments() {
		if( _comments == null) {
			_comments = PersistentFacade.getInstance().get(EventCommentsCollection.class, this);
			if( _comments == null) {
				_comments = new EventCommentsCollection();
			}
		}
		return _comments;
	}
	
	public EventResponsibleCollection getResponsibles() {
		if( _responsibles == null) {
			// Uses the same lazy load-or-empty pattern as the other collections.
			_responsibles = PersistentFacade.getInstance().get(EventResponsibleCollection.class, this);
			if( _responsibles == null) {
				_responsibles = new EventResponsibleCollection();
			}
		}
		return _responsibles;
	}

	public final Date getCreationDate() {
		return _creationDate;
	}
	
	public final Date getStartDate() {
		return _startDate;
	}
	
	public final Date getEndDate() {
		return _endDate;
	}
	
	public final String getSubject() {
		return _subject;
	}
	
	public final String getText() {
		return _text;
	}
	
	public final ContactPerson getContactPerson() {
		return _contactPerson;
	}
	
	public final Person getClient() {
		// If the lookup returns null, the cache stays null and the next call repeats the lookup.
		if( _client == null) {
			_client = ru.pelraro.android.optimum.logic.Persons.getClient(_clientId);
		}
		return _client;
	}

	public final int getClientId() {
		return _clientId;
	}
	public final Person getAuthor() {
		if( _author == null) {
			// The author is looked up through Persons.getClient, the same as the client.
			_author = ru.pelraro.android.optimum.logic.Persons.getClient(_authorId);
		}
		return _author;
	}
	
	public final Person getResponsiblePerson() {
		if( _responsible == null) {
			_responsible = ru.pelraro.android.optimum.logic.Persons.getClient(_responsiblePersonId);
		}
		return _responsible;
	}
	
	public final int getResponsiblePersonId() {
		return _responsiblePersonId;
	}

	/**
	 * Returns the same value as getResponsiblePersonId.
	 */
	public final int getResponsibleId() {
		return _responsiblePersonId;
	}
	
	public final int getImportance() {
		return _importanceId;
	}
	
	public final int getType() {
		return _typeId;
	}
	
	public final int getStatus() {
		return _statusId;
	}
	
	public final void setStartDate(Date value) {
		// Every object setter below follows this rule: null is rejected, and only a different
		// value is stored and marks the event changed.
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_startDate)) {
			_startDate = value;
			_isChanged = true;
		}
	}
	
	public final void setEndDate(Date value) {
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_endDate)) {
			_endDate = value;
			_isChanged = true;
		}
	}
	
	public final void setSubject(String value) {
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_subject)) {
			_subject = value;
			_isChanged = true;
		}
	}

	public final void setText(String value) {
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_text)) {
			_text = value;
			_isChanged = true;
		}
	}
	
	public final void setContactPerson(ContactPerson value) {
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_contactPerson)) {
			_contactPerson = value;
			_isChanged = true;
			
			// Changing the contact person wipes every attribute, including the stored phone or
			// email value read by getCommunication.
			attributes().clear();
		}
	}
	
	public final void setClient(Person value) {
		if( value == null) throw new IllegalArgumentException();
		
		// Compares against getClient(), so the cached client may be looked up before the
		// comparison.
		if( !value.equals(getClient())) {
			_clientId = value == null ? -1 : value.id();
			_client = value;
			
			_isChanged = true;
		}
	}

	public final void setAuthor(Person value) {
		if( value == null) throw new IllegalArgumentException();
		
		if( !value.equals(_author)) {
			_author = value;
			_authorId = value.id();
			_isChanged = true;
		}
	}
	
	public final void setResponsiblePerson(Person value) {
		// null is allowed here and sets the id to -1. When the current responsible person resolves
		// to null, any value counts as a change.
		Person prev = getResponsiblePerson();
		
		if( prev == null || !prev.equals(value)) {
			_responsible = value;
			_responsiblePersonId = value == null ? -1 : value.id();
			_isChanged = true;
		}
	}
	
	public final void setImportance(int value) {
		// -1 is the unset marker for these ids, so it is rejected. Equal values leave the event
		// unchanged.
		if( value == -1) throw new IllegalArgumentException();

		if( value != _importanceId) {
			_importanceId = value;
			_isChanged = true;
		}
	}
	
	public final void setType(int value) {
		if( value == -1) throw new IllegalArgumentException();

		if( value != _typeId) {
			_typeId = value;
			_isChanged = true;
		}
	}
	
	public final void setStatus(int value) {
		if( value == -1) throw new IllegalArgumentException();

		if( value != _statusId) {
			// Only the status before the first change is kept. For example, going from 10 to 11
			// stores 10; a later change to 12 still leaves 10.
			if (_prevStatusId == 0)
				_prevStatusId = _statusId;
			_statusId = value;
			_isChanged = true;
		}
	}
	
	// state 13 marks a deleted record
	@Override
	public final boolean isDeleted() {
		return _state == 13; 
	}
	
	public final void delete() {
		// Only sets the state code that isDeleted checks.
		_state = 13;
	}
	
	public final void setId(int id) {
		_id = id;
	}
	
	public void setAttributesValues(int id, List<AttributeValue> values)
	{
		// An id of 0 or below is ignored.
		if (id <= 0)
			return;
		
		// Values are keyed by (id, position). For example, id 5 with two values writes (5,0) and
		// (5,1). Keys beyond the list's length stay in place; removeAttributesValues clears all
		// keys of an id.
		for (int i = 0; i < values.size(); ++i) {
			AttributeKey key = new AttributeKey(id, i);
			attributes().setValue(key, values.get(i));
		}
	}
	
	public void removeAttributesValues(int id) {
		
		if (id <= 0)
			return;
		
		// Keys are gathered first and removed after the loop, so the collection is not modified
		// while it is being iterated.
		ArrayList<AttributeKey> toRemove = new ArrayList<AttributeKey>();

		for (Map.Entry<AttributeKey,AttributeValue> entry : attributes()) {
			if (entry.getKey().getAttrId() == id) {
				toRemove.add(entry.getKey());
			}
		}
		
		for (AttributeKey key : toRemove) {
			attributes().remove(key);
		}		
	}

	public ArrayList<AttributeValue> getAttributesValues(int id) {
		
		// Returns an empty list for an id of 0 or below, or when no key matches. Matches come in
		// the collection's iteration order.
		ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
		if (id <= 0)
			return values;
		
		for (Map.Entry<AttributeKey,AttributeValue> entry : attributes()) {
			if (entry.getKey().getAttrId() == id) {
				values.add(entry.getValue());
			}
		}
		
		return values;
	}
	
	public final boolean isReadOnly() {
		// Fixed state codes mark the record as read-only.
		return _state == 5 ||
			   _state == 15 ||
			   _state == 22;
	}
		
	public final void setCommunication(String value) {
		Communication com = getCommunicationType();
		
		// The value is stored under a key built from the Communication id. Event types that map to
		// Nothing are skipped silently.
		if( com != Communication.Nothing) {
			AttributeKey key = new AttributeKey(com.id);
			attributes().setValue(key, new AttributeValue(value));
		}
	}

	public final String getCommunication() {
		Communication com = getCommunicationType();
		
		if( com != Communication.Nothing) {
			
			AttributeKey key = new AttributeKey(com.id);
			AttributeValue value = attributes().getValue(key);
			if( value != null) return value.getText();
		}
		// Returns an empty string when the type has no communication kind or no value is stored.
		return "";
	}
	
	// maps event type ids to the kind of contact stored for them
	private Communication getCommunicationType() {
		Communication com = Communication.Nothing;

		// Phone calls and SMS share the Phone kind. Any other type id, including -1, gives
		// Nothing.
		switch( _typeId) {
		case Attributes.Value.ATTR_EVENT_TYPE_PHONE_CALL:
		case Attributes.Value.ATTR_EVENT_TYPE_SMS:
			com = Communication.Phone;
			break;
		case Attributes.Value.ATTR_EVENT_TYPE_EMAIL:
			com = Communication.Email;
			break;
		}
		return com;
	}
	
	/**
	 * Builds a new changed event for newClient and newAuthor, copying dates, texts, exId, type,
	 * status, responsible person, attributes, files and comments. It does not copy id, state or
	 * calendar ids. newAuthor must be non-null. The source must have type and status other than -1
	 * and non-null dates, texts and responsible person, or the setters throw.
	 */
	public final Event sample(Person newClient, Person newAuthor) {
		Event obj = new Event(newClient, newAuthor, getImportance());
	
		obj.setStartDate(_startDate);
		obj.setEndDate(_endDate);
		obj.setSubject(_subject);
		obj.setText(_text);
		obj._exId = _exId;
		obj.setType(getType());
		obj.setStatus(getStatus());
		obj.setResponsiblePerson(getResponsiblePerson());
		
		// The copy gets its own cloned attribute collection, so later edits on one event do not
		// reach the other.
		obj._attributes = (EventAttributes)attributes().clone();
		
		obj._files = new EventFilesCollection();
		for( EventFile file : files()) {
			try {
			// File copies keep name, date and fid but not id or state. Files the collection
			// rejects as duplicates are skipped.
			obj._files.add(new EventFile(file.name(), file.getDate(),file.getFid()));
			} catch( EventFilesCollection.DuplicateFileException ignored) {}
		}
		
		obj._comments = new EventCommentsCollection();
		for(EventComment comment : comments()) {
			// Copies get state 4, which EventComment.isChanged treats as changed, so the new
			// collection reports them as changed.
			obj._comments.add(new EventComment(comment.getFid(), 
					comment.getDate(), 
					comment.getText(),
					comment.getEventStatus(),
					4));
		}
		
		return obj;
	}
	
	public int getCalendarId() {
		return _calendarId;
	}
	
	public void setCalendarId(int calendarId) {
		_calendarId = calendarId;
	}
	
	public int getInCalendarId() {
		return _inCalendarId;
	}
	
	public void setInCalendarId(int calendarId) {
		_inCalendarId = calendarId;
	}
	
	public boolean isEmailCommunication() {
		// Is true only when the type id maps to Email.
		return (this.getType() != -1) && this.getCommunicationType().equals(Communication.Email);
	}
	public boolean isPhoneCommunication() {
		return (this.getType() != -1) && this.getCommunicationType().equals(Communication.Phone);
	}
	
	/**
	 * Each id is the attribute id used as the AttributeKey for the stored communication text.
	 * Nothing uses -1 and never reaches a key.
	 */
	public static enum Communication {
		Nothing(-1),
		Email(731),
		Phone(730);
		
		private final int id;
		
		Communication(int value) {
			id = value;
		}
	}

	@Override
	public int searchId()
	{
		return id();
	}

	@Override
	public String searchName()
	{
		// The search name is the client's name, taken from getClient().
		return getClient().name();
	}

	@Override
	public String searchComment()
	{
		return getSubject();
	}
	
	public int getAuthorId() {
		return _authorId;
	}

	@Override
	public String getSearchData() {
		// Joins the lower-cased subject and client name with a space. For example, subject "Call
		// Back" and client "North Office" give "call back north office".
		return searchComment().toLowerCase()+ " " + searchName().toLowerCase();
	}
	
	public int getPreviousStatus() {
		return _prevStatusId;
	}
	
	public boolean isWarning() {
		// A completed or canceled event never warns.
		if (_statusId == Attributes.Value.ATTRV_EVENT_STATE_COMPLETED 
				|| _statusId == Attributes.Value.ATTRV_EVENT_STATE_CANCELED) {
			return false;
		} else {
			// The first value of the obligatory-event attribute must be true, and the EditedToday
			// column must be 0, for the event to warn.
			AttributeValue v = this.attributes().getFirstValue(Attributes.ID.ATTR_OBLIGATORY_EVENT);
			
			if (v != null && v.getBoolean()) {
				if (_edited == 0) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	public Date getEditStartDate() {
		return _editStart;
	}
	
	public void onStartEdit() {
		// Only the first call records the time; later calls keep it.
		if (_editStart == null)
			_editStart = DateUtils.now();
		
		
	}
	
	public void setAttrValue(int attrId, int valueId) {
		_attrId = attrId;
		_attrValueId = valueId;
		
	}
	
	public Pair<Integer, Integer> getAttrValuePair() {
		// Returns a pair only after setAttrValue has stored values other than -1 in both fields.
		if (_attrId == -1 || _attrValueId == -1)
			return null;
		
		return new Pair<Integer, Integer>(_attrId, _attrValueId);
	}
}
