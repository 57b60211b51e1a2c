package ru.pelraro.android.optimum.logic.events;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.calendar.CalendarProvider;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс инкапсулирует получение из БД сущностей начатого типа.<br>
 * Класс присваивает соответствующие значения атрибутам событий.<br>
 * Класс готовит данные для фильтров(получение из БД списков различных сущностей).<br>
 * Класс содержит общую логику для работы с событиями, напр.- сохранение события.
 *
 */
public abstract class Events
{
	/**
	 * Создание события.
	 * 
	 * @param client
	 * @return - событие
	 */
	public static Event createEvent(Person client)
	{
		Person agent = Persons.getAgent();
		// The event is created with type 276002 and attribute 1573 set to true.
		Event event = new Event(client, agent, Attributes.Value.ATTR_EVENT_IMPORTANCE_MEDIUM);
		event.attributes().setValue(new AttributeKey(Attributes.ID.EVENT_CREATED_ON_DEVICE),
				new AttributeValue(true));
		return event;
	}

	/**
	 * Сохранение события.
	 * 
	 * @param event
	 * @param context
	 * @throws IOException
	 */
	public static void updateEvent(Event event, Context context) throws IOException
	{
		// A previous status of 0 is treated as unset, so a status-change comment is added only
		// when a real earlier status differs from the current one.
		if (event.getPreviousStatus() != 0
				&& event.getPreviousStatus() != event.getStatus())
		{
			// изменили статус
			EventComment comment = new EventComment(Persons.getAgentId(), DateUtils.now(), "",
					event.getStatus(), 4);
			event.comments().add(comment);
		}
		
		try
		{
			Logger.info("Events", "Save event...");
			// для редактирования следует удалить предыдущее событие в календаре
			if (context != null)
			{
				SettingsManager settingsManager = new SettingsManager(context);
				int calendarId = settingsManager.getActiveCalendarId();
				if (calendarId != -1)
				{
					CalendarProvider provider = new CalendarProvider(context);
					// The old calendar entry is removed first, so re-saving an edited event
					// replaces its calendar entry rather than adding a second one.
					provider.deleteEvent(event); // remove old event if exists
					int calendarEventId = provider.addEvent(calendarId, event);
					event.setInCalendarId(calendarEventId);	
					event.setCalendarId(calendarId);
				}
			}

			if (event.getClient() != null)
			{
				// With a client, one event is stored. Without one, the event is copied once for
				// each client matching the attribute/value pair, and the original itself is not
				// stored.
				PersistentFacade.getInstance().putUnsafe(event, event);
				Logger.info("Events", "Event (id = %d, authorId = %d) saved successfully",
						event.id(), event.getAuthorId());
			}
			else
			{
				int eventCount = 0;
				Pair<Integer, Integer> attrValuePair = event.getAttrValuePair();
				// When there is no client and no pair, nothing is stored and the log reports 0
				// events.
				if (attrValuePair != null)
				{
					ArrayList<Person> persons = Persons.getClients(attrValuePair.first, 
							attrValuePair.second);
					Person agent = Persons.getAgent();
					for (Person pickedPerson : persons)
					{
						Event ev = event.sample(pickedPerson, agent);
						PersistentFacade.getInstance().putUnsafe(ev, ev);
						eventCount++;
					}
				}
				
				Logger.info("Events", "%d events (authorId = %d, attrs = %s) saved successfully",
						eventCount, event.getAuthorId(), attrValuePair); 
			}
		}
		catch (SQLiteException e)
		{
			// Only SQLite failures are caught here; IOException reaches the caller, and then the
			// calendar entry added above is left in place.
			Logger.error("Events", "Failure", e);
			
			// Сохранить событие не удалось, удаляем его и из календаря
			if (context != null)
			{
				// The calendar entry was added before the database write, so it is removed again
				// when that write fails.
				new CalendarProvider(context).deleteEvent(event);
			}
		}
	}
	
	public static void deleteEvent(Event event, Context context)
	{
		// The event is only marked as deleted, then stored through the same write path as
		// updateEvent. An IOException from that write is ignored, and the calendar entry is
		// removed anyway.
		event.delete();
		try
		{
			PersistentFacade.getInstance().putUnsafe(event, event);
		}
		catch (IOException e)
		{
		}
		
		// Unlike updateEvent, context must not be null here.
		SettingsManager settingsManager = new SettingsManager(context);
		int calendarId = settingsManager.getActiveCalendarId();
		if (calendarId != -1)
		{
			CalendarProvider provider = new CalendarProvider(context);
			provider.deleteEvent(event);
		}
	}
	
	/**
	 * Получение списка событий по фильтрам.
	 * 
	 * @param minDate - дата начала
	 * @param maxDate - дата конца
	 * @param clientId - ID клиента
	 * @param eventStatus - статус
	 * @param altEventStatus - статус, с которым событие попадает в список вне периода
	 * @param masterFids - MasterFID событий (события с MasterFID -1 попадают всегда)
	 * @return - полученный список
	 */
	public static ArrayList<Event> getEvents(Date minDate,
			Date maxDate, int clientId, int eventStatus, int altEventStatus, ArrayList<Integer> masterFids)
	{
		return getEvents(minDate, maxDate, clientId, eventStatus, altEventStatus, masterFids,
				-1, -1);
	}
	
	/**
	 * Получение отсортированного списка событий по фильтрам.
	 * 
	 * @param minDate - дата начала
	 * @param maxDate - дата конца
	 * @param clientId - ID клиента
	 * @param eventStatus - статус
	 * @param altEventStatus - статус, с которым событие попадает в список вне периода
	 * @param masterFids - MasterFID событий (события с MasterFID -1 попадают всегда)
	 * @param attrId - ID атрибута события
	 * @param attrValue - значение этого атрибута
	 * @return - полученный список
	 */
	public static ArrayList<Event> getEvents(Date minDate,
			Date maxDate, int clientId, int eventStatus, int altEventStatus, 
			ArrayList<Integer> masterFids, int attrId, int attrValue)
	{
		Date fromDate = minDate;
		Date toDate = maxDate;
		// Dates are widened to whole days only when both limits are given; for example, 10:30 to
		// 15:00 becomes the start of the first day to the end of the second. A single limit is
		// passed on unchanged.
		if (minDate != null && maxDate != null) 
		{
            fromDate = DateUtils.dateOnly(minDate);
            toDate = DateUtils.dateEnd(maxDate);
		}
		
		return PersistentFacade.getInstance().getCollection(Event.class,
				DbOperations.getEvents(fromDate, 
						toDate, 
						clientId, 
						eventStatus, 
						altEventStatus, 
						masterFids,
						attrId, attrValue));
	}
	
	/**
	 * Получение из БД события по его ID.
	 * 
	 * @param eventID - ID события
	 * @return - событие
	 */
	public static Event getEvent(EventOID eventID)
	{
		return PersistentFacade.getInstance().get(Event.class, eventID);
	}
	
	/**
	 * Получение значение атрибута для списка событий.
	 * 
	 * @param T -  тип возвращаемого значения
	 * @param attrID - ID атрибута
	 * @return - значения атрибута
	 */
	private static <T> ArrayList<T> getEventAttributeValues(Class<T> T, int attrID)
	{
		return PersistentFacade.getInstance().getCollection(T,
				DbOperations.getEventAttributeValues(attrID));
	}
	
	/**
	 * Получение cписка значений атрибута "Важность" событий.
	 * 
	 * @return - список значений
	 */
	public static ArrayList<AttributeValue> getImportanceList()
	{
		Attribute attr = 
				PersistentFacade.getInstance().get(Attribute.class,
						276);
		ArrayList<AttributeValue> importanceList = new ArrayList<AttributeValue>();
		if (attr != null && attr.values() != null)
		{
			for (AttributeValue attrValue : attr.values())
			{
				// Values with id -1 are left out of the list. A missing attribute, or one without
				// values, gives an empty list.
				if (attrValue.id() != -1) 
				{
					importanceList.add(attrValue);
				}
			}
			return importanceList;
		}
		return new ArrayList<AttributeValue>();
	}
	
	/**
	 * Получение cписка значений атрибута "Тип" событий.
	 * 
	 * @return - список значений
	 */
	public static ArrayList<AttributeValue> getTypeList()
	{
		Attribute attr = 
				PersistentFacade.getInstance().get(Attribute.class,
						261);
		ArrayList<AttributeValue> typeList = new ArrayList<AttributeValue>();
		if (attr != null && attr.values() != null)
		{
			for (AttributeValue attrValue : attr.values())
			{
				if (attrValue.id() != -1) 
				{
					typeList.add(attrValue);
				}
			}
			return typeList;
		}
		return new ArrayList<AttributeValue>();
	}
	
	/**
	 * Получение cписка значений атрибута "Статус" событий.
	 * 
	 * @return - список значений
	 */
	public static ArrayList<AttributeValue> getStatusList()
	{
		Attribute attr = 
				PersistentFacade.getInstance()
					.get(Attribute.class, 269);
		ArrayList<AttributeValue> statusList = new ArrayList<AttributeValue>();
		if (attr != null && attr.values() != null)
		{
			for (AttributeValue attrValue : attr.values())
			{
				if (attrValue.id() != -1) 
				{
					statusList.add(attrValue);
				}
			}
			return statusList;
		}
		return new ArrayList<AttributeValue>();
	}
	
	/**
	 * Получение cписка значений атрибута "Статус" событий,
	 * созданных не автором события.
	 * 
	 * @return - список значений
	 */
	public static ArrayList<AttributeValue> getStatusNotAuthorList()
	{
		Attribute attr = 
			PersistentFacade.getInstance().get(Attribute.class, 269);
		ArrayList<AttributeValue> statusList = new ArrayList<AttributeValue>();
		if (attr != null && attr.values() != null)
		{
			for (AttributeValue attrValue : attr.values())
			{
				// Besides id -1, values 269002 and 269003 are left out of the list offered to
				// someone who is not the author.
				if (attrValue.id() != -1 
						&& attrValue.id() != Attributes.Value.ATTRV_EVENT_STATE_COMPLETED
						&& attrValue.id() != Attributes.Value.ATTRV_EVENT_STATE_CANCELED) 
				{
					statusList.add(attrValue);
				}
			}
			return statusList;
		}
		return new ArrayList<AttributeValue>();
	}
	
	/**
	 * Ids of the statuses that keep an event open (planned): every status value except completed
	 * (269002) and canceled (269003).
	 */
	public static HashSet<Integer> getPlannedStatuses()
	{
		HashSet<Integer> ids = new HashSet<Integer>();
		for (AttributeValue value : getStatusNotAuthorList())
			ids.add(value.id());
		return ids;
	}

	/**
	 * Получение списка ответственных лиц для событий.
	 * 
	 * @return - список ответственных лиц.
	 */
	public static ArrayList<Person> getResponsiblePersons()
	{
		return PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getEventResponsiblePersons());
	}
	
	/**
	 * Получение списка контактных лиц для клиента.
	 * 
	 * @param client - клиент
	 * @return - список контактных лиц
	 */
	public static ArrayList<ContactPerson> getContactPersonsFor(
			Person client)
	{
		// Always returns an empty list and ignores the client.
		return new ArrayList<ContactPerson>();
	}
	
	/**
	 * Возвращает признак, можно ли сохранить данное событие.
	 * 
	 * @param event - событие
	 * @return признак
	 * @throws BusinessLogicException 
	 * 	если событие завершается без добавления хотя бы одного файла
	 */
	public static boolean canSave(Event event) throws BusinessLogicException 
	{
		// Only for events flagged with attribute 4097 does a move into status 269002 require a
		// file dated strictly after the edit start. If the edit start date is null, no file
		// qualifies and the exception is always thrown.
		AttributeValue finishedFlag = event.attributes().getFirstValue(Attributes.ID.ATTR_EVENT_PHOTO_REQUIRED);
		if (finishedFlag != null && finishedFlag.getBoolean()) 
		{
			if (event.getPreviousStatus() != Attributes.Value.ATTRV_EVENT_STATE_COMPLETED
					&& event.getStatus() == Attributes.Value.ATTRV_EVENT_STATE_COMPLETED) 
			{
				boolean atLeastOneFileExist = false;
				for (EventFile file : event.files()) 
				{
					if (event.getEditStartDate() != null
							&& file.getDate() != null) 
					{
						if (file.getDate().after(event.getEditStartDate())) 
						{
							atLeastOneFileExist = true;
							break;
						}
					}
				}
								
				if (!atLeastOneFileExist) 
				{
					throw new BusinessLogicException();
				}
			}
		}
		
		// Either a client or an attribute/value pair is needed, matching the two save paths in
		// updateEvent. A responsible person is required only when a responsible person id is set.
		return  event.getSubject() != null &&
				event.getSubject().length() != 0 &&
				event.getAuthor() != null && 
				(event.getClient() != null || event.getAttrValuePair() != null) && 
				event.getContactPerson() != null &&
				event.getCreationDate() != null &&
				event.getEndDate() != null &&
				event.getImportance() != -1 &&
				(event.getResponsiblePersonId() == -1
					|| event.getResponsiblePerson() != null) &&
				event.getStartDate() != null &&
				event.getStatus() != -1 &&
				event.getText() != null &&
				event.getText().length() != 0 &&
				event.getType() != -1;
	}
	
	// Хелпер для получения таргета, записанного для события
	public static String getAttrValueTitle(int attrId, int valueId)
	{
		String titleAttrValue = null;
		// Gives null when either id is -1; otherwise the text has the form "name"="value".
		if (attrId != -1
				&& valueId != -1)
		{
			Attribute attr = Attribute.create(attrId);
		    AttributeValue attrValue = attr.value(valueId);		
		    titleAttrValue = "\"" + attr.name()+"\"=\""+ attrValue.name() +"\"";
		}
		return titleAttrValue;
	}
}
