/*
 * Holds one entry of an event's history: author, event, agent, client, status code, action date,
 * comment and a numeric state, mapped to database columns. The history-item view delegates date,
 * status and text to these fields. The author name and the Status/Comment type are derived lazily
 * and cached after first use. Equality and hashing use author, event, agent, client and action
 * date, but not status code or comment.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Статус события
 * 
 */
@SuppressWarnings("serial")
public final class EventStatus implements IEventHistoryItem {

	@DatabaseField(name = "AuthorID")
	private int _authorId;

	@DatabaseField(name = "EvID")
	private int _eventId;

	@DatabaseField(name = "MasterFid")
	private int _agentId;

	@DatabaseField(name = "CommentAgent")
	private int _commentAgent;

	@DatabaseField(name = "EventClientID")
	private int _clientId;

	@DatabaseField(name = "EventStatus")
	private int _statusId;

	@DatabaseField(name = "ActionDate")
	private Date _actionDate;

	@DatabaseField(name = "Comment")
	private String _comment;

	@DatabaseField(name = "State")
	private int _state;

	/**
	 * Caches for getAuthorName and getType; nothing resets them when fields change later.
	 */
	private String authorName = null;
	private EventHistoryType type = null;

	/**
	 * Not persisted; set only through the full constructor, and used by getAgentId to fill a
	 * missing agent.
	 */
	private Event _event;

	public EventStatus() {
	}

	/**
	 * Инициализация
	 */
	public EventStatus(Event event, int authorId, int eventId, int agentId,
			int commentAgent, int clientId, int statusId, Date actionDate,
			String comment) {
		this._event = event;
		this._authorId = authorId;
		this._eventId = eventId;
		this._agentId = agentId;
		this._commentAgent = commentAgent;
		this._clientId = clientId;
		this._statusId = statusId;
		this._actionDate = actionDate;
		this._comment = comment;
		// Statuses built through this constructor start in state 4, which isReadOnly does not
		// count as read-only.
		this._state = 4;
        }
        @Override
        public boolean equals(Object o) {
                if (this == o)
                        return true;

                if (o == null || getClass() != o.getClass())
                        return false;

                EventStatus status = (EventStatus) o;

                // A planned and a completed entry with the same people and the same action date
                // count as equal, because status code and comment are not compared.
                return _authorId == status._authorId
                                && _eventId == status._eventId
                                && _agentId == status._agentId
                                && _clientId == status._clientId
                                && _actionDate.equals(status._actionDate);

        }

        @Override
        public int hashCode() {
                // Uses the same five fields as equals, so equal statuses produce equal hashes.
                return calcHashCodeFor(_authorId, _eventId,_agentId, _clientId, _actionDate);
        }

	/**
	 * Identifier of user who created event status
	 */
	public int getAuthorId() {
		return _authorId;
	}

	/**
	 * Identifier of event that status refers to
	 */
	public int getEventId() {
		return _eventId;
	}

	/**
	 * Identifier of agent that event created for
	 */
	public int getAgentId() {
		// When the agent is -1 and an event is attached, the event's responsible person id is
		// copied in and kept, so later calls skip the lookup.
		if ((_agentId == -1) && (_event != null)) {
			_agentId = _event.getResponsiblePersonId();
		}

		return _agentId;
	}

	public int getClientId() {
		return _clientId;
	}

	public Date getActionDate() {
		return _actionDate;
	}

	public int getStatusId() {
		return _statusId;
	}

	public String getComment() {
		return _comment;
	}

	@Override
	public Date getDate() {
		return getActionDate();
	}

	@Override
	public int getStatus() {
		return getStatusId();
	}

	@Override
	public String getText() {
		return getComment();
	}

	public boolean isPlanned() {
		// Unlike isCompleted and isCanceled, which each test one code, this accepts any code in
		// the set returned by Events.getPlannedStatuses().
		return Events.getPlannedStatuses().contains(_statusId);
	}

	public boolean isCompleted() {
		return _statusId == Attributes.Value.ATTRV_EVENT_STATE_COMPLETED;
	}

	public boolean isCanceled() {
		return _statusId == Attributes.Value.ATTRV_EVENT_STATE_CANCELED;
	}

	private static int calcHashCodeFor(Object... values) {
		if (values == null)
			return 0;

		int result = 1;
		for (Object value : values) {
			// Starts at 1, then multiplies by 31 and adds each value's hash, with null counting as
			// 0. The int arguments are boxed, so Integer 5 adds 5.
			result = 31 * result + (value == null ? 0 : value.hashCode());
		}
		return result;
	}

	public void setEventId(int eventId) {
		// Changing the event id changes equals and hashCode, so a status should not be changed
		// while it is held in a hash-based set or map.
		this._eventId = eventId;
	}

	public int getState() {
		return _state;
	}
	
	
	public void setState(int state) {
		_state = state;
	}

	/**
	 * Returns name of author of status: the comment agent if set, otherwise the agent.
	 */
	@Override
	public String getAuthorName() {
		if (authorName == null) {
			// A comment agent of 0 or below falls back to the agent, so commentAgent 0 with
			// agentId 12 looks up person 12. This reads _agentId directly, so the event-based fill
			// in getAgentId does not apply here.
			int personId = _commentAgent <= 0 ? _agentId : _commentAgent;
			Person person = Persons.getClient(personId);
			// An unknown person caches an empty name, so the lookup is not repeated.
			authorName = person != null ? person.name() : "";
		}

		return authorName;
	}

	/**
	 * Type of status depends on comment content
	 */
	@Override
	public EventHistoryType getType() {
		if (type == null) {
			// A null or empty comment gives Status; any non-empty text, even a single space, gives
			// Comment.
			this.type = _comment != null && _comment.length() != 0 ? EventHistoryType.Comment
					: EventHistoryType.Status;
		}

		return type;
	}

	@Override
	public String getFullFileName() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		// Only states 5, 14 and 15 are read-only; every other state, including the initial 4, is
		// editable.
		return _state == 5 ||
				_state == 14 ||
				_state == 15;
	}

	public void setComment(String comment) {
		// The cached type is not cleared, so getType keeps the value computed from the earlier
		// comment.
		_comment = comment;
	}
	
	/**
	 * @return the commentAgent, if it equals or less than 0, then agentId should be used for author
	 */
	public int getCommentAgent() {
		return _commentAgent;
	}

}
