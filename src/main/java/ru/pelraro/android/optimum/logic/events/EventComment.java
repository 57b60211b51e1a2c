/*
 * A single history entry of an event, holding author id, date, text, event status and a state
 * code. The author name and entry kind are computed on first request and then cached. Fixed state
 * codes decide whether the entry is read-only or pending save.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class EventComment implements IEventHistoryItem {
	/**
	 * This is the author's person id, used to look up the name.
	 */
	@DatabaseField(name="MasterFid")
	private int fid;

	@DatabaseField(name="CommentDate")
	private Date date;

	private String authorName = null;
	
	@DatabaseField(name="Comment")
	private String text;
	
	@DatabaseField(name="EventStatus")
	private int eventStatus;
	
	private EventHistoryType type = null;
	
	/**
	 * New comments default to state 4, which isChanged treats as changed.
	 */
	@DatabaseField(name="State")
	private int state = 4;
	
	public EventComment() {}
	
	public EventComment(int fid, Date date, String text, int eventStatus, int state) {
		this.text = text;
		this.fid = fid;
		this.date = date;
		this.eventStatus = eventStatus;
		this.state = state;
	}
	
	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getAuthorName() {
		// Resolves the name via Persons.getClient once. An unknown person is cached as an empty
		// string, so the lookup is not repeated.
		if (authorName == null) {
			Person p = Persons.getClient(this.fid);
			authorName = p != null ? p.name() : "";
		}
		return authorName;
	}

	@Override
	public EventHistoryType getType() {
		if (type == null) {
			// Non-empty text makes the entry a Comment, while null or empty text makes it a Status
			// entry. The result is cached, so a later setText does not change it.
			type = text != null && text.length() != 0 ? 
					EventHistoryType.Comment :
					EventHistoryType.Status;
		}
		
		return type;
	}

	@Override
	public String getFullFileName() {
		return null;
	}

	@Override
	public int getStatus() {
		return eventStatus;
	}

	public int getFid() {
		return fid;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public boolean isReadOnly() {
		return state == 5 ||
			   state == 14 ||
			   state == 15; 
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public boolean isChanged() {
		// Only states 4 and 1 count as changed.
		return this.state == 4 ||
				this.state == 1;
	}
	
	public int getEventStatus() {
		return eventStatus;
	}
	
	public int getState() {
		return state;
	}
}
