/*
 * Holds the state behind an event form: init takes the current event from the event manager,
 * builds the choice lists, decides whether the event is editable and then fills a list of property
 * items, one per shown field. Each item carries a field's current value, whether the user may edit
 * it and whether it counts as valid, and a non-editable item is generally treated as valid.
 * buildItemList reads the lists that generateAdditionLists builds, so those lists must exist
 * first. setValue receives a property id and a Bundle with the new value and writes it straight
 * into the shared event, which canSave checks and save persists. setValue does not rebuild the
 * items; buildItemList is public and clears and refills them.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.propertyitem.BooleanPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.DatePeriodPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.EventSingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.core.states.EventManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.ContactPerson;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventViewData extends InitableImpl {

	/**
	 * The event being edited, taken from the event manager; every setValue call writes into it
	 * directly.
	 */
	protected Event _event;
	/**
	 * Choice lists for client and responsible person; generateAdditionLists may put a placeholder
	 * person with id -1 at the front of each.
	 */
	protected ArrayList<Person> _clientList;
	protected ArrayList<Person> _responsibleList;
	
	/**
	 * Value lists handed to choice items; setValue maps a selected position back into the same
	 * list, so a list must not be reordered after the items are built.
	 */
	protected ArrayList<AttributeValue> _typeList;
	protected ArrayList<AttributeValue> _importanceList;
	protected ArrayList<AttributeValue> _statusList;
	
	protected List<PropertyItem> _items = null;
	protected boolean _isEditable = true;
	
	/**
	 * Set only when the event is created from a script; setValue uses it to mark that session as
	 * changed.
	 */
	private Session _session = null;

	/**
	 * Expects a non-null bundle. With KEY_CREATE_IN_SCRIPT it installs a new global event manager
	 * wrapping the session's event; otherwise it uses whichever event manager is already
	 * installed.
	 */
	public void init(Bundle bundle)
	{
		if (bundle.containsKey("KEY_CREATE_IN_SCRIPT"))
		{
			_session = Services.getSessionManager().getSession();
			Event event = _session.getEvent();
			Services.setEventManager(new EventManager(event));	
		}
		
		EventManager eventManager = Services.getEventManager();
        _event = null == eventManager ? null : eventManager.getEvent();
        // With no manager or no event, init stops here, before any list or item is built.
        if (null == _event) {
            throw new NullPointerException();
        }
        
		generateAdditionLists();
		// Must be set before buildItemList, because most items derive their editable and valid
		// flags from it.
		_isEditable = !isEventReadOnly();

		// buildItemList clears this list, so it must be non-null before the first call.
		_items = new ArrayList<>();
		buildItemList();
	}

	protected void generateAdditionLists()
	{
		_clientList = Persons.getClients();
		_responsibleList = Events.getResponsiblePersons();
		
		_importanceList = Events.getImportanceList();
		
		// True when the logged-in agent is the event's author.
		boolean currentAuthorEvent = (_event.getAuthorId() == Persons.getAgentId());
		
	    // When the agent attribute equals 1 and the agent did not author the event, the narrower
	    // status list from getStatusNotAuthorList is used.
	    boolean isNeedStatusAsAuthor = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EVENT_STATUS_ONLY_AUTHOR_COMPLETE) == 1;
		if (isNeedStatusAsAuthor && !currentAuthorEvent) {
        	_statusList = Events.getStatusNotAuthorList();
			} else {
				_statusList = Events.getStatusList();
	    }
        
		_typeList = Events.getTypeList();

		// Null lists become empty so the inserts below and the indexOf calls in buildItemList
		// work.
		if (_clientList == null)
			_clientList = new ArrayList<>();
		if (_responsibleList == null)
			_responsibleList = new ArrayList<>();

		boolean needResps = true;
		// An event without a client (id 0 or less) gets a placeholder person with id -1 at the
		// front of the client list. With an attribute value pair the caption names that value;
		// without one the caption is the collaborator text, the placeholder becomes the event's
		// client and the responsible "all" entry is skipped.
		if (_event.getClientId() <= 0) {
			Person p = Person.createNewClientObject();
			p.setId(-1);
			String caption = null;
	        Pair<Integer, Integer> attrPair = _event.getAttrValuePair();
	        if (null != attrPair) {
				caption = getString(R.string.all_attrs,
						Events.getAttrValueTitle(attrPair.first, attrPair.second));
			} else {
				caption = getString(R.string.collaborator);
				_event.setClient(p);
				needResps = false;
			}
			if (caption != null) {
				p.setFullName(caption);
				p.setShortName(caption);
				// Both branches put the placeholder in first position.
				if (_clientList.size() > 0) {
					_clientList.add(0, p);
				} else
					_clientList.add(p);
   		}
		}

		// Puts an "all" entry with id -1 first; buildItemList selects it for events whose
		// responsible person id is -1.
		if (needResps)
		{				
			Person p = Person.createNewClientObject();
			p.setId(-1);
			String caption = getString(R.string.all);
			p.setFullName(caption);
			p.setShortName(caption);
			if (_responsibleList.size() > 0)
				_responsibleList.add(0, p);
			else
				_responsibleList.add(p);
		}
	}
	
	/**
	 * Delegates the check to Events.canSave, which may reject the event by throwing
	 * BusinessLogicException.
	 */
	public boolean canSave()
		throws BusinessLogicException
	{
		return Events.canSave(_event);
	}
	
	/**
	 * Persists the event as edited by setValue calls; failures surface as IOException.
	 */
	public void save() throws IOException
	{
		Events.updateEvent(_event, getContext());	
	}
	
	/**
	 * Formats a string resource with the given arguments using this object's context.
	 */
	protected String getString(int id, Object... args)
	{
		return getContext().getString(id, args);
	}

	private final boolean isNotEmpty(String s)
	{
		return s != null && s.length() > 0;	
	}
	
	/**
	 * Property ids serve both as item ids in buildItemList and as cases in setValue, so each value
	 * must stay unique and both methods must agree on it.
	 */
	public static final int PROP_CLIENT = 1000;
	public static final int PROP_TYPE = 1001;
	public static final int PROP_CONTACT = 1002;
	public static final int PROP_EMAIL = 1003;
	public static final int PROP_TEL = 1004;
	public static final int PROP_IMPORTANCE = 1005;
	public static final int PROP_DATE_PERIOD = 1006;
	public static final int PROP_STATUS = 1007;
	public static final int PROP_SUBJECT = 1008;
	public static final int PROP_TEXT = 1009;
	public static final int PROP_AUTHOR = 1010;
	public static final int PROP_RESPONSIBLE = 1011;
	public static final int PROP_ADDRESS = 1012;
	public static final int PROP_OBLIGATORY = 1013;
	public static final int PROP_NEED_PHOTO = 1014;

	/**
	 * Items are added in display order. A value shown by a choice item is located by its position
	 * in the matching list; a missing value gives a negative position, which makes an editable
	 * item invalid.
	 */
	public void buildItemList()
	{
		_items.clear();

		PropertyItem subject = new TextPropertyItem(PROP_SUBJECT, 
				getString(R.string.event_subject),
				_event.getSubject() != null ? _event.getSubject() : "");
		subject.setEditable(_isEditable);
		subject.setValid(!_isEditable || isNotEmpty(_event.getSubject()));
		_items.add(subject);

		int currentStatus = _event.getStatus();
		// Position of the current status in _statusList; the validity check below reads a negative
		// result as not found.
		int statusPos = CollectionUtil.indexOf(_statusList, currentStatus);
		PropertyItem status = new EventSingleChoicePropertyItem(PROP_STATUS,
				getString(R.string.event_status),
				_statusList,
				statusPos, currentStatus);
		status.setEditable(!isReadOnly()); // event status may be edited even if
											// this event is readonly
		status.setValid(isReadOnly() || // valid if event is readonly
				(statusPos >= 0 && currentStatus > 0) // or if selected and if id > 0
		);
		_items.add(status);

		Person currentClient = _event.getClient();
		// A null client maps to position 0, the first entry, which is the placeholder whenever one
		// was inserted; an unknown client gives -1 and, when editable, an invalid item.
		int clientPos = currentClient == null ? 0 : _clientList.indexOf(currentClient);
		PropertyItem client = new SingleChoicePropertyItem(PROP_CLIENT,
				getString(R.string.event_client), _clientList,
				clientPos);
		// The client can never be changed from this form.
		client.setEditable(false);
		client.setValid(!_isEditable ||
                clientPos >= 0);
		_items.add(client);

		// The address row appears only for a real client, not for the id -1 placeholder.
		if (currentClient != null && currentClient.id() != -1) {
			String addr = currentClient.getAddress() != null ? currentClient.getAddress() : ""; 
			PropertyItem address = new StringPropertyItem(PROP_ADDRESS, getString(R.string.event_address), addr);
			address.setEditable(false);
			_items.add(address);
		}

		int currentImportance = _event.getImportance();
		int importancePos = CollectionUtil.indexOf(_importanceList, currentImportance);
		PropertyItem importance = new SingleChoicePropertyItem(PROP_IMPORTANCE,
				getString(R.string.event_importance), _importanceList,
				importancePos);
		importance.setEditable(_isEditable);
		importance.setValid(!_isEditable || importancePos >= 0);
		_items.add(importance);

		Date startDate = _event.getStartDate();
		Date endDate = _event.getEndDate();
		PropertyItem dateRange = new DatePeriodPropertyItem(PROP_DATE_PERIOD, getString(R.string.event_date_period), startDate, endDate);
		DatePeriodPropertyItem range = (DatePeriodPropertyItem)dateRange;
		Date today = DateUtils.dateOnly(DateUtils.now());
		// Lowest selectable date is the earlier of the start date and today's date without time.
		// Example: a start three days ago keeps that day selectable; a start tomorrow gives today.
		Date minDate = startDate != null && startDate.compareTo(today) < 0 ? startDate : today;
        range.setMinDate(minDate);
		dateRange.setEditable(_isEditable);
		// An editable period is valid only when both ends are set.
		dateRange.setValid(!_isEditable || (startDate != null && endDate != null));
		_items.add(dateRange);

		int currentType = _event.getType();
		int typePos = CollectionUtil.indexOf(_typeList, currentType);
		PropertyItem type = new SingleChoicePropertyItem(PROP_TYPE,
				getString(R.string.event_type), _typeList,
				typePos);
		type.setEditable(_isEditable);
		type.setValid(!_isEditable ||
                typePos >= 0);
		_items.add(type);

		// The contact row needs a contact other than ContactPerson.Null; then at most one of an
		// email or phone row follows, chosen by the kind of communication, and neither appears for
		// any other kind.
		ContactPerson contactPerson = _event.getContactPerson();
		if (contactPerson != null)
			if (contactPerson != ContactPerson.Null)
			{
				PropertyItem contact = new StringPropertyItem(PROP_CONTACT,
						getString(R.string.event_contact),
						contactPerson != null ? contactPerson.name() : "");
				contact.setEditable(false);
				contact.setValid(!_isEditable || isNotEmpty(contactPerson.name()));
				_items.add(contact);

				if (_event.isEmailCommunication()) {
					PropertyItem email = new StringPropertyItem(PROP_EMAIL,
							getString(R.string.event_email), _event.getCommunication() != null ? _event.getCommunication() : "");
					email.setEditable(_isEditable);
					email.setValid(!_isEditable || isNotEmpty(_event.getCommunication()));					
					_items.add(email);
				} else if (_event.isPhoneCommunication()) {
					PropertyItem tel = new StringPropertyItem(PROP_TEL,
							getString(R.string.event_tel), _event.getCommunication() != null ? _event.getCommunication() : "");
					tel.setEditable(_isEditable);
					tel.setValid(!_isEditable || isNotEmpty(_event.getCommunication()));
					_items.add(tel);
				}
			}

		PropertyItem text = new TextPropertyItem(PROP_TEXT, getString(R.string.event_text),
				_event.getText() != null ? _event.getText() : "");
		// If the agent attribute is true, only the event's author may edit the text; when it is
		// missing or false anyone may. Text editability also ignores _isEditable and depends only
		// on the day's read-only state.
		AttributeValue isTextProhibited = Persons.getAgentAttribute(Attributes.ID.ATTR_EVENT_ONLY_AUTHOR_CAN_CHANGE);
		boolean res = isTextProhibited != null && isTextProhibited.getBoolean() ? 
				_event.getAuthorId() == Persons.getAgentId() : true;
		text.setEditable(res && !isReadOnly());
		// Validity follows the item's own editable flag, since it can differ from _isEditable.
		text.setValid(!text.isEditable() || isNotEmpty(_event.getText()));
		text.setImportant(true);
		_items.add(text);

		IValue currentResponsible = _event.getResponsiblePerson();
		// An event with responsible id -1 shows the "all" placeholder when the list starts with
		// it.
		if  (_event.getResponsiblePersonId() == -1 && !_responsibleList.isEmpty()
				&& _responsibleList.get(0).id() == -1){ //show "all" in responsibleList
			currentResponsible = _responsibleList.get(0);
		}
		
		PropertyItem responsible = null;
		// Editable events get a choice of responsible person that is valid only when the person is
		// found in the list; read-only events get a plain text row.
		if (_isEditable)
		{
			int responsiblePos = currentResponsible != null ? _responsibleList.indexOf(currentResponsible) : -1;
			responsible = new SingleChoicePropertyItem(PROP_RESPONSIBLE, getString(R.string.event_responsible),
					_responsibleList, responsiblePos);
			responsible.setEditable(true);
			responsible.setValid(responsiblePos >= 0);
		} else
		{
			// The read-only branch shows an empty name when the event has no responsible
			// person.
			responsible = new StringPropertyItem(PROP_RESPONSIBLE, getString(R.string.event_responsible),
					currentResponsible != null ? currentResponsible.name() : "");
			responsible.setEditable(false);
		}			
		_items.add(responsible);
	
		// The author row is never editable and is valid only when an author with a non-empty name
		// exists.
		Person author = _event.getAuthor();
		PropertyItem authorProp = new StringPropertyItem(
				PROP_AUTHOR,
				getString(R.string.event_author),
				author != null ? author.name()
						: "");
		authorProp.setEditable(false);
		authorProp.setValid(isNotEmpty(author != null ? author.name()
						: ""));
		_items.add(authorProp);
		
		// The obligatory and photo flags appear only when their attribute record exists in
		// persistent storage, with the record's name as the label; each is checked when the
		// event's first value for the attribute is true.
		AttributeValue value = _event.attributes().getFirstValue(Attributes.ID.ATTR_OBLIGATORY_EVENT);
		Attribute attribute = PersistentFacade.getInstance().get(Attribute.class, 4096);
		if (null != attribute) {
			PropertyItem valueBool = new BooleanPropertyItem(PROP_OBLIGATORY, attribute.name(),
					value != null ? value.getBoolean() : false, 
					getString(R.string.event_obligatory_summary_checked),
					getString(R.string.event_obligatory_summary_unchecked));
			valueBool.setEditable(_isEditable);
			_items.add(valueBool);
		}
		value = _event.attributes().getFirstValue(Attributes.ID.ATTR_EVENT_PHOTO_REQUIRED);
		attribute = PersistentFacade.getInstance().get(Attribute.class, 4097);
		if (null != attribute) {
			PropertyItem valueBool = new BooleanPropertyItem(PROP_NEED_PHOTO, attribute.name(),
					value != null ? value.getBoolean() : false,
					getString(R.string.event_photo_req_summary_checked),
					getString(R.string.event_photo_req_summary_unchecked));
			valueBool.setEditable(_isEditable);
			_items.add(valueBool);			
		}
	}

	/**
	 * Selected positions index the same lists given to the items by buildItemList. A missing or
	 * negative position clears the value: a null person for client and responsible, id -1 for
	 * type, importance and status.
	 */
	public void setValue(int id, Bundle data)
	{
		switch (id){
			case PROP_CLIENT:
				int selectedPos = data.getInt("selected_position", -1);				
				Person client = selectedPos >= 0 ? _clientList.get(selectedPos) : null;
				
				_event.setClient(client);
				break;
			case PROP_TYPE:
				selectedPos = data.getInt("selected_position", -1);
				IValue token = selectedPos >= 0 ? _typeList.get(selectedPos): null;
				_event.setType(token != null ? token.id():-1);
				break;
			// Contact and author rows are not editable, so their ids change nothing.
			case PROP_CONTACT:
				break;
			case PROP_EMAIL:
			case PROP_TEL:
				String value = data.getString("string_value");
				_event.setCommunication(value);
				break;
			case PROP_IMPORTANCE:
				selectedPos = data.getInt("selected_position", -1);
				token = selectedPos >= 0 ? _importanceList.get(selectedPos): null;
				_event.setImportance(token != null ? token.id():-1);
				break;
			case PROP_DATE_PERIOD:
				// Dates arrive as epoch milliseconds; a missing or non-positive value stores null.
				long v = data.getLong("date_from_value", -1);
				
				Date startDate = (v > 0) ? new Date(v):null;
				v = data.getLong("date_to_value", -1);
				Date endDate = (v > 0) ? new Date(v):null;
				
				_event.setStartDate(startDate);
				_event.setEndDate(endDate);
				break;
			case PROP_STATUS:
				selectedPos = data.getInt("selected_position", -1);
				token = selectedPos >= 0 ? _statusList.get(selectedPos): null;
				_event.setStatus(token != null ? token.id():-1);
				
				// The session is marked changed only for a script-created event whose previous
				// status is non-zero and differs from the new status.
				if(!(_session == null || 
					_event.getPreviousStatus() == 0 ||
					_event.getPreviousStatus() == _event.getStatus()))
					_session.setChanged();
				break;
			case PROP_SUBJECT:
				String str = data.getString("string_value");
				_event.setSubject(str);
				break;
			case PROP_TEXT:
				value = data.getString("string_value");
				_event.setText(value);
				break;
			case PROP_AUTHOR:
				break;
			case PROP_RESPONSIBLE:
				selectedPos = data.getInt("selected_position", -1);
				// Choosing the "all" placeholder stores a person with id -1.
				Person p = selectedPos >= 0 ? _responsibleList.get(selectedPos) : null;
				
				_event.setResponsiblePerson(p);
				break;
			case PROP_OBLIGATORY:
				boolean isObl = data.getBoolean("boolean_value", false);
				// Checked stores the value true; unchecked removes every value of the attribute,
				// so absence means false, matching how buildItemList reads it.
				if (isObl) {
					_event.attributes().setValue(new AttributeKey(Attributes.ID.ATTR_OBLIGATORY_EVENT), new  AttributeValue(true));
				} else {
					_event.removeAttributesValues(Attributes.ID.ATTR_OBLIGATORY_EVENT);
				}
				break;
			case PROP_NEED_PHOTO:
				boolean needPhoto = data.getBoolean("boolean_value", false);
				if (needPhoto) {
					_event.attributes().setValue(new AttributeKey(Attributes.ID.ATTR_EVENT_PHOTO_REQUIRED), new  AttributeValue(true));
				} else {
					_event.removeAttributesValues(Attributes.ID.ATTR_EVENT_PHOTO_REQUIRED);
				}
   				break;
   			default:
			break;
		}
	}

	public List<PropertyItem> getItems()
	{
		return _items;
	}
	
	/**
	 * True when the event itself is read-only or the whole day is.
	 */
	public boolean isEventReadOnly() {
		return _event.isReadOnly() || isReadOnly();
	}

	/**
	 * Reads the day-wide read-only state from the DayManager singleton.
	 */
	public static boolean isReadOnly() {
		return DayManager.getInstance().isReadOnly();
	}

	/**
	 * Events are disabled when the events tab is not editable or the day is read-only; needs no
	 * instance.
	 */
	public static boolean isEventsDisabled() {
		final TabsManager tabs = Services.getTabsManager();
		final DayManager day = DayManager.getInstance();
		return !tabs.isTabEditable(TabType.Events)
				|| day.isReadOnly();
	}
}
