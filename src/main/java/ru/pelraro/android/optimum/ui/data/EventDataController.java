/*
 * Backs the single-event screen: initState takes the event from a script editing manager, from the
 * passed data, or creates a new one. buildItemList then turns the event's fields into
 * PropertiesItem rows and pairs most of them with a chooser kept in _choosers. Edits come back
 * through setValue (directly or via setText and setSubject), which writes the field onto the event
 * and rebuilds every row and chooser from the event. Leaving the screen goes through
 * saveOnBackPressed or saveOnScriptMenu. Inside a script the editing manager's session records
 * completion; otherwise the event is written with Events.updateEvent before goBack.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.ContactPerson;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.ui.EventActivity;
import ru.pelraro.android.optimum.ui.common.DateChooser;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.PersonChooser;
import ru.pelraro.android.optimum.ui.common.StringChooser;
import ru.pelraro.android.optimum.ui.common.ValueChooser;
import ru.pelraro.android.optimum.ui.listitems.EventFileItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IEditingManager;
import ru.pelraro.android.optimum.ui.states.ScriptEditingManager;

/**
 * Контроллер данных для активности {@link ru.pelraro.android.optimum.ui.EventActivity}.
 */
public class EventDataController extends AbstractState{

	private static final String TAG = "EventDataController";
	/**
	 * Non-null only when the screen runs inside a script; inScript and the back and save methods
	 * branch on it.
	 */
	private ScriptEditingManager _editingManager = null;

	/**
	 * Row ids, used both as PropertiesItem ids and as the switch keys in setValue, so a row's id
	 * decides which Event setter receives its chosen value.
	 */
	public static final int PROP_CLIENT = 0;
	public static final int PROP_TYPE = 1;
	public static final int PROP_CONTACT = 2;
	public static final int PROP_EMAIL = 3;
	public static final int PROP_TEL = 4;
	public static final int PROP_IMPORTANCE = 5;
	public static final int PROP_DATE_START = 6;
	public static final int PROP_DATE_END = 7;
	public static final int PROP_STATUS = 8;
	public static final int PROP_SUBJECT = 9;
	public static final int PROP_TEXT = 10;
	public static final int PROP_AUTHOR = 11;
	public static final int PROP_RESPONSIBLE = 12;
	public static final int PROP_ADDRESS = 13;

	/**
	 * DataContainer keys: KEY_EVENT carries an existing event for initState, KEY_CLIENT is filled
	 * by EventsDataController.gotoEvent(Person).
	 */
	public static final String KEY_EVENT  = "event";
	public static final String KEY_CLIENT = "client";

	private List<PropertiesItem> _items = null;
	private Event _event = null;
	/**
	 * Maps each row object to the chooser that edits it; rows with no entry (subject, address,
	 * contact, text, author, attachments) get null from getChooser. Cleared together with _items,
	 * because rows are rebuilt as new objects.
	 */
	private HashMap<PropertiesItem, IChooserContext<?>> _choosers
			 = new HashMap<PropertiesItem, IChooserContext<?>>();

	/**
	 * Copied from the event's read-only flag; most rows take it as their editable flag, but the
	 * status row is always editable and the client, address and author rows never are.
	 */
	private boolean _isEditable = true;

	@Override
	protected void initState(DataContainer data) {

		// The manager is stored under the IEditingManager class key and cast to
		// ScriptEditingManager, so any other implementation there throws ClassCastException.
		_editingManager = (ScriptEditingManager) data.get(IEditingManager.class);

		if(_editingManager != null){
			_event = _editingManager.getEvent();

			// In a script with no event yet, one is created for the script's client and handed
			// back to the manager, so the manager and this screen share the same object.
			if(_event == null) {
				_event = Events.createEvent(_editingManager.getClientContext().person());
				_editingManager.setEvent(_event);
			}
		} else {

			Object obj = data.get(KEY_EVENT);
			if (obj instanceof Event) {
				_event = (Event) obj;
			} else {
				// With no Event under KEY_EVENT, a blank event is made with the current agent as
				// author.
				_event = new Event();
				_event.setAuthor(Persons.getAgent());
			}
		}

		_isEditable = !_event.isReadOnly();

		// Rows are built before super.initState(data) runs.
		updateList();
		super.initState(data);
	}


	public final boolean inScript() {
		return _editingManager != null;
	}

	public void onScriptMenu() {
		if(_editingManager != null){
			_editingManager.showControlDialog(getActivity());
		}
	}

	/*
	 *  сохраняем внесенные изменения и показываем меню сценария.
	 */
	public boolean saveOnScriptMenu(boolean back) {

		// Completion is set only when the user keeps changes and Events.canSave accepts the event;
		// the session is then closed and the script control dialog reopened. Always returns true.
		if (_editingManager != null) {
			_editingManager.setCompleted(back && canSave());
			_editingManager.closeSession(back, false, false);
			_editingManager.showControlDialog(getActivity());
		}

		return true;
	}

	public void onBackPressed() {
		if (_editingManager != null) {
			// Inside a script the session is closed with its first flag false and the other two
			// true; outside one the screen is left without saving.
			_editingManager.closeSession(false, true, true);
		} else {
			goBack();
		}
	}

	public boolean saveOnBackPressed(boolean back) {

		// Returns false only when saving outside a script throws IOException, and then goBack is
		// skipped so the user stays on the screen.
		if (_editingManager != null) {
			_editingManager.setCompleted(back && canSave());
			_editingManager.closeSession(back, false, true);
		} else {

			if (back) {
				try {
					save();
				} catch (IOException e) {
					return false;
				}
			}
			goBack();
		}

		return true;
	}

	private void updateList() {

		// The same list object is reused; choosers are cleared because rows are rebuilt as new
		// objects and old keys would never match again.
		if (_items != null) {

			_items.clear();
			_choosers.clear();
		} else {

			_items = new ArrayList<PropertiesItem>();
		}
		buildItemList();
		fireListChanged();
	}

	/**
	 * Собираем список значений события.
	 */
	private void buildItemList() {

		// Row order here is the display order: subject, status, client, address, importance, start
		// and end dates, type, optional contact and communication, text, responsible, author, then
		// one row per attachment. Null fields show as "" and isNotEmpty marks such rows invalid.
		String title, value;

		// 	Тема
		value = _event.getSubject();
		title = getString(R.string.event_subject);
		value = value != null ? value: "";
		SimpleItem subjectItem = new SimpleItem(PROP_SUBJECT, title, value, _isEditable);
		subjectItem.setValid(isNotEmpty(value));
		_items.add(subjectItem);


		//	Статус
		Event.Status status = _event.getStatus();
		title = getString(R.string.event_status);
		// Enum fields are shown by their constant name and paired with a ValueChooser over the
		// list from Events.
		value = status != null ? status.name() : "";
		ArrayList<Event.Status> statuses = Events.getStatusTypes();

		SimpleItem statusItem = new SimpleItem(PROP_STATUS, title, value, true);
		statusItem.setValid(isNotEmpty(value));

		_items.add(statusItem);
		_choosers.put(statusItem, new ValueChooser<Event.Status>
						(title, statuses, status, statusItem));
		//	Клиент
		Person client = _event.getClient();
		title = getString(R.string.event_client);
		value = client != null ? client.getShortName() : "";
		// The client row cannot be edited, yet still gets a PersonChooser over all clients.
		SimpleItem clientItem = new SimpleItem(PROP_CLIENT, title, value, false);
		clientItem.setValid(isNotEmpty(value));
		_items.add(clientItem);
		_choosers.put(clientItem, new PersonChooser(title, Persons.getClients(),
								client, clientItem));
		//	Адрес клиента
		title = getString(R.string.event_address);
		// The address comes from the client, not from the event, and is shown read-only.
		value = client != null ? client.getAddress(): "";
		value = value != null ? value: "";
		SimpleItem	addressItem = new SimpleItem(PROP_CLIENT, title, value, false);
		addressItem.setValid(isNotEmpty(value));
		_items.add(addressItem);

		//	Важность
		Event.Importance importance = _event.getImportance();
		title = getString(R.string.event_importance);
		value = importance != null ? importance.name() : "";

		ArrayList<Event.Importance> importances = Events.getImportanceTypes();
		SimpleItem importanceItem = new SimpleItem(PROP_IMPORTANCE, title, value, _isEditable);
		importanceItem.setValid(isNotEmpty(value));
		_items.add(importanceItem);
		_choosers.put(importanceItem, new ValueChooser<Event.Importance>
				(title, importances, importance, importanceItem));

		//	Дата начала
		Date date = _event.getStartDate();
		title = getString(R.string.event_date_start);
		// Dates are shown through ToString.dateShortTime; the DateChooser gets the raw Date, which
		// may be null.
		value = date != null ? ToString.dateShortTime(date) : "";
		SimpleItem dstartItem = new SimpleItem(PROP_DATE_START, title, value, _isEditable);
		dstartItem.setValid(isNotEmpty(value));
		_items.add(dstartItem);
		_choosers.put(dstartItem, new DateChooser(title, date, dstartItem));

		//	Дата окончания
		date = _event.getEndDate();
		title = getString(R.string.event_date_end);
		value = date != null ? ToString.dateShortTime(date) : "";
		SimpleItem dfinishItem = new SimpleItem(PROP_DATE_END, title, value, _isEditable);
		dfinishItem.setValid(isNotEmpty(value));

		_items.add(dfinishItem);
		_choosers.put(dfinishItem, new DateChooser(title, date, dfinishItem));

		//	Категория
		Event.Type type = _event.getType();
		title = getString(R.string.event_type);
		value = type != null ? type.name() : "";
		ArrayList<Event.Type> types = Events.getEventTypes();
		SimpleItem typeItem = new SimpleItem(PROP_TYPE, title, value, _isEditable);
		typeItem.setValid(isNotEmpty(value));
		_items.add(typeItem);
		_choosers.put(typeItem, new ValueChooser<Event.Type>
				(title, types, type, typeItem));

		//	Контактное лицо
		ContactPerson contact = _event.getContactPerson();
		title = getString(R.string.event_contact);
		// Contact rows appear only for a real contact, not the ContactPerson.Null sentinel. The
		// communication row follows the type's communication type: Email offers the contact's
		// addresses, Phone its phones, and anything else only logs a warning and adds no row.
		if (contact != null && contact != ContactPerson.Null) {
			_items.add(new SimpleItem(PROP_CONTACT, title, contact.name(), _isEditable));

			//	Контактное лицо: email или телефон
			type = _event.getType();
			if (type != null) {

				SimpleItem commItem;
				switch (type.getCommunicationType()) {
				case Email:

					title = getString(R.string.event_email);
					value = _event.getCommunication();
					value = value != null ? value : "";
					commItem = new SimpleItem(PROP_EMAIL, title, value, _isEditable);
					commItem.setValid(isNotEmpty(value));
					_items.add(commItem);
					_choosers.put(commItem, new StringChooser(title,
										contact.getEmailAddressess(), value, commItem));
					break;

				case Phone:

					title = getString(R.string.event_tel);
					value = _event.getCommunication();
					value = value != null ? value : "";
					commItem = new SimpleItem(PROP_TEL, title, value, _isEditable);
					commItem.setValid(isNotEmpty(value));
					_items.add(commItem);
					_choosers.put(commItem, new StringChooser(title,
							contact.getPhones(), value, commItem));
					break;

				default:

					Logger.warn(TAG, "No communication type specified");
				}
			}
		}

		// Текст события
		value = _event.getText();
		title = getString(R.string.event_text);
		value = value != null ? value: "";
		SimpleItem textItem = new SimpleItem(PROP_TEXT, title, value, _isEditable);
		textItem.setValid(isNotEmpty(value));
		_items.add(textItem);

		// Ответственный
		Person reponsible =  _event.getResponsiblePerson();
		title = getString(R.string.event_responsible);
		value = reponsible != null ? reponsible.getShortName(): "";
		SimpleItem responsibleItem = new SimpleItem(PROP_RESPONSIBLE, title, value, _isEditable);
		responsibleItem.setValid(isNotEmpty(value));
		_items.add(responsibleItem);
		_choosers.put(responsibleItem, new PersonChooser
				(title, Events.getResponsiblePersons(), reponsible, responsibleItem));
		//	Автор события
		Person author =  _event.getAuthor();
		title = getString(R.string.event_author);
		value = author != null ? author.getShortName(): "";
		SimpleItem authorItem = new SimpleItem(PROP_AUTHOR, title, value, false);
		authorItem.setValid(isNotEmpty(value));

		_items.add(authorItem);

		// Each attachment row gets its index in _event.files(); removeEventFile takes the same
		// index.
		String propertyCaption = getString(R.string.event_file);
		int count = _event.files().size();
		for (int i = 0; i < count; ++i) {

			EventFile ef = _event.files().get(i);
			String displayedFilename = ef.toString();
			String filename = ef.name();
			EventFileItem efile = new EventFileItem(i, filename, displayedFilename,
											 propertyCaption, _isEditable);

			_items.add(efile);
		}
	}

	@Override
	public int getItemCount() {

		// Needs initState to have run; before that _items is null.
		return _items.size();
	}

	@Override
	public Item getItem(int position) {

		// Positions past the end return null instead of throwing.
		return (_items != null && position < _items.size()) ? _items.get(position) : null;
	}

	@Override
	protected Class<? extends Activity> activityClass() {

		return EventActivity.class;
	}

	private PropertiesItem getPropertiesItemById(int propertyId) {

		// Linear search that returns the first row with the id, or null.
		for (PropertiesItem pi : _items) {
			if (pi.id() == propertyId) {
				return pi;
			}
		}
		return null;
	}

	/**
	 * @param text текст события
	 */
	public void setText(String text) {

		// The row is updated, then setValue writes the event and rebuilds the list, so the row
		// object touched here is replaced.
		PropertiesItem i = getPropertiesItemById(PROP_TEXT);
		if (i != null) {
			i.setValue(text);
			setValue(PROP_TEXT, text);
		}
	}

	/**
	 * @return текст события
	 */
	public String getText() {

		PropertiesItem i = getPropertiesItemById(PROP_TEXT);
		return i != null ? i.getValue() : null;
	}

	/**
	 * @param text тема события
	 */
	public void setSubject(String text) {

		PropertiesItem i = getPropertiesItemById(PROP_SUBJECT);
		if (i != null) {
			i.setValue(text);
			setValue(PROP_SUBJECT, text);
		}
	}

	/**
	 * @return  тема события
	 */
	public String getSubject() {

		PropertiesItem i = getPropertiesItemById(PROP_SUBJECT);
		return i != null ? i.getValue() : null;
	}

	public IChooserContext<?> getChooser(PropertiesItem item) {

		// Null for rows that have no chooser.
		return _choosers.get(item);
	}

	/**
	 * item is cast by id: Person for client, author and responsible, enum for type, importance and
	 * status, Date for both dates, String for email, phone, subject and text. A wrong type throws
	 * ClassCastException. Null clears the field, except subject and text, which become an empty
	 * string.
	 */
	public void setValue(int id, Object item) {

		switch (id) {
		case PROP_CLIENT:
			Person client = null;
			if (item != null)
				client = (Person)item;

			_event.setClient(client);
			break;

		case PROP_TYPE:
			Event.Type type = null;
			if (item != null)
				type = (Event.Type)item;

			_event.setType(type);
			break;

		case PROP_CONTACT:
			ContactPerson contact = null;
			if (item != null)
				contact = (ContactPerson)item;

			_event.setContactPerson(contact);
			break;

		case PROP_EMAIL:
		case PROP_TEL:
			String communication = null;
			if (item != null)
				communication = (String)item;

			_event.setCommunication(communication);
			break;

		case PROP_IMPORTANCE:
			Event.Importance importance = null;
			if (item != null)
				importance = (Event.Importance)item;

			_event.setImportance(importance);
			break;

		case PROP_DATE_START:
			Date edate = null;
			if (item != null)
				edate = (Date)item;

			_event.setStartDate(edate);
			break;

		case PROP_DATE_END:
			Date date = null;
			if (item != null)
				date = (Date)item;

			_event.setEndDate(date);
			break;

		case PROP_STATUS:
			Event.Status status = null;
			if (item != null)
				status = (Event.Status)item;

			_event.setStatus(status);
			break;

		case PROP_SUBJECT:
			String text = item != null ? (String) item : new String();
			_event.setSubject(text);
			break;

		case PROP_TEXT:
			String ttext = item != null ? (String) item : new String();
			_event.setText(ttext);
			break;

		case PROP_AUTHOR:
			Person author = null;
			if (item != null)
				author = (Person)item;

			_event.setAuthor(author);
			break;

		case PROP_RESPONSIBLE:
			Person responsible = null;
			if (item != null)
				responsible = (Person)item;

			_event.setResponsiblePerson(responsible);

		default:break;
		}

		// Rebuilds rows from the updated event, so derived rows such as address and communication
		// follow the new values.
		updateList();
		fireListChanged();
	}

	private void save() throws IOException {

		// IOException from Events.updateEvent propagates to saveOnBackPressed, which reports it as
		// false.
		Events.updateEvent(_event);
	}

	public boolean isChanged() {

		return _event.isChanged();
	}

	public boolean canSave() {

		// Whether the event may be saved is decided entirely by Events.canSave.
		return Events.canSave(_event);
	}

	private final boolean isNotEmpty(String s) {

		return (s != null && s.length() > 0);
	}

	/**
	 * Добавление файлового вложения события.
	 */
	public void addEventFile(String path) throws EventFilesCollection.DuplicateFileException {

		// If the collection rejects a duplicate, the exception propagates before updateList, so
		// rows stay unchanged.
		EventFile file = new EventFile(path);
		_event.files().add(file);

		updateList();
		fireListChanged();
	}

	/**
	 * Удаление файлового вложения события.
	 */
	public void removeEventFile(int number) {

		EventFilesCollection efcollection = _event.files();
		// Indexes at or past the size are ignored, but the list is still rebuilt.
		if (number < efcollection.size()) {
			efcollection.remove(number);
		}

		updateList();
		fireListChanged();
	}

	/**
	 * @return формат имени для файла изображения события.
	 */
	public IAttachmentNameFormat getFormat() {

		// A new formatter is returned on each call.
		return new EventAttachmentNameFormat();
	}

	/**
	 * Names image files as the events temp path plus the current time in milliseconds, e.g.
	 * "<temp>/12345.jpg", creating the directory first if it does not exist.
	 */
	private static final class EventAttachmentNameFormat implements IAttachmentNameFormat
	{
		private static final long serialVersionUID = 6632577552241666389L;
		@Override
		public String getName() {

			String filepath = OptimumApplication.app().getEventsFilesTempPath();
			File saveDir = new File(filepath);
			if(!saveDir.exists()) {
				saveDir.mkdirs();
			}
			String path = String.format("%s/%s.jpg", filepath,
					System.currentTimeMillis());

			return path;
		}
	};

	/**
	 * Получение контейнера с данными для передачи скриптам.
	 */
	public static DataContainer getInitialDataForScripting()
	{
		// Returns an empty container.
		return new DataContainer();
	}
}
