/*
 * Represents one person assigned to an event, identified by the master fid, which serves as id()
 * and as the only basis of equality. The full constructor creates its status list with one planned
 * entry; otherwise getStatuses() loads the list from persistence on first access. setEventId
 * pushes a new event id into every status so they stay aligned.
 */
package ru.pelraro.android.optimum.logic.events;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Ответственный за событие
 * 
 */
@SuppressWarnings("serial")
public class EventResponsible implements IValue {

	@DatabaseField(name = "AuthorId")
	private int _authorId;
	@DatabaseField(name = "EventId")
	private int _eventId;
	@DatabaseField(name = "ClientId")
	private int _clientId;
	@DatabaseField(name = "fID")
	private int _masterFid;
	@DatabaseField(name = "ClientName")
	private String _name;

	private EventStatusesCollection _statuses;

	public EventResponsible() {
		// A fid of -1 marks the responsible as new: EventResponsibleCollection.isChanged treats
		// any item whose id() is -1 as a change.
		_masterFid = -1;
	};

	/**
	 * Инициализация
	 */
	public EventResponsible(int authorId, int eventId, int clientId,
			int masterFid, String name) {
		this._authorId = authorId;
		this._eventId = eventId;
		this._clientId = clientId;
		this._masterFid = masterFid;
		this._name = name;

		// Seeding the list here keeps getStatuses() from querying persistence for a freshly built
		// responsible. The entry has no Event, uses the master fid as agent and
		// Persons.getAgentId() as comment agent, and has an empty comment, so its type is Status.
		_statuses = new EventStatusesCollection();
		// запись для ответственного, 269001 - статус запланировано
		_statuses.add(new EventStatus(null, _authorId, _eventId, _masterFid,
				Persons.getAgentId(), _clientId, Attributes.Value.ATTRV_EVENT_STATE_PLANNED,
				DateUtils.now(), ""));

	}

	@Override
	public final int id() {
		return _masterFid;
	}

	@Override
	public final String name() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		// The exact class comparison means a subclass instance never equals an EventResponsible,
		// even with the same master fid.
		if (o == null || o.getClass() != this.getClass())
			return false;

		EventResponsible r = (EventResponsible) o;
		// Only the master fid is compared, so two entries for the same person on different events
		// are equal.
		return _masterFid == r.id();
	}

	public EventStatusesCollection getStatuses() {
		// загрузка, если нет возвращается пустой список
		if (_statuses == null) {
			// A null result is replaced by an empty collection, and either result is cached, so
			// the store is queried at most once per instance.
			_statuses = PersistentFacade.getInstance().get(
					EventStatusesCollection.class, this);

			if (_statuses == null)
				_statuses = new EventStatusesCollection();
		}

		return _statuses;
	}

	public EventStatus getLastStatus() {
		// Returns null when there are no statuses.
		return getStatuses().getLastStatus();
	}

	public int getEventId() {
		return _eventId;
	}

	public int getAuthorId() {
		return _authorId;
	}

	public int getClientId() {
		return _clientId;
	}

	public void setEventId(int eventId) {
		_eventId = eventId;
		// Goes through getStatuses(), so this may first trigger the lazy load before each status
		// is updated.
		for (EventStatus status : getStatuses()) {
			status.setEventId(_eventId);
		}
	}
}
