/*
 * Holds one message and its status history for the message editor. init runs until both a history
 * list and a message exist, and chooses the message by bundle keys: an existing one by id and
 * master fid, a new one from "create_text" with a created history entry, or an empty one. It then
 * appends the stored history and loads the selectable status values of attribute 251. The editing
 * methods change the message or the history and set _changed; save writes the message and only the
 * new history records, then clears the flag.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Messages editor data
 *
 */
public class MessageViewData extends InitableImpl
{
	private List<MessageHistory> _items;	

	private ArrayList<IValue> _statuses;
	private Attribute _statusAttr;

	private Message _message;
	private boolean _changed = false;
	
	@Override
	public void init(Bundle arguments)
	{
		// Skips re-initialisation once both the history and the message exist, so edits in
		// progress are not reloaded from the bundle.
		if (_items != null && _message != null)
			return;
		_items = new ArrayList<MessageHistory>();
		
		if (arguments.containsKey("message_id")
			&& arguments.containsKey("master_fid"))
		{
			_message = loadMessage(arguments);
		}
		else if (arguments.containsKey("create_text"))
		{
			_message = createMessage(arguments);
			// The created entry is added first, so stamped with the current time and agent id it
			// precedes any stored history appended below.
			MessageHistory created = new MessageHistory(DateUtils.now(), Attributes.Value.enSCreated, Persons.getAgent().id());
			_items.add(created);
			_changed = true;
		}
		else
		{
			_message = new Message();
		}
		
		// History is loaded by the message's master FID and id in every branch, including a newly
		// created or empty message.
		_items.addAll(Messages.loadMessageHistory(
			_message.masterFID(),
			_message.id()));		
	
		_statusAttr = PersistentFacade.getInstance().get(Attribute.class, 251);
		_statuses = loadStatuses();
	}
	
	public List<MessageHistory> getItems()
	{
		return _items;
	}
	
	public Message getMessage()
	{
		return _message;
	}
	
	public ArrayList<IValue> getStatuses()
	{
		return _statuses;
	}
	
	public boolean isMessageEditable()
	{
		// The message text can be edited only while the message is new and the screen is not
		// read-only.
		return !isReadOnly() && _message.isNew();
	}
	
	public boolean isStatusEditable(MessageHistory item)
	{
		return item.isNew();
	}
	
	public void setMessage(String value)
	{
		_message.setMessage(value);
		_changed = true;
	}
	
	public void updateHistory(MessageHistory item, int statusId, String comment)
	{
		item.setStatus(statusId);
		item.setComment((comment == null) ? "" : comment);
		
		// Only the last history entry drives the message's own status. Editing an older entry
		// changes that entry alone.
		if (_items.get(_items.size() - 1) == item)
			_message.setStatus(statusId);
		_changed = true;
	}
	
	public void addStatus(int statusId, String comment)
	{
		MessageHistory item = new MessageHistory(DateUtils.now(), statusId,
				Persons.getAgent().id());
		item.setComment((comment == null) ? "" : comment);
		
		_message.setStatus(statusId);		
		
		_items.add(item);
		
		// When a task moves to a finished status, a missing end date becomes now, and a begin date
		// that is missing or later than now also becomes now.
		if(_message.isTask() && Message.isStatusFinished(statusId))
		{
			final Date now = DateUtils.nowDate();
			if(_message.getDateEnd() == null)
				_message.setDateEnd(now);
			if(_message.getDateBegin() == null || _message.getDateBegin().after(now))
				_message.setDateBegin(now);
		}
		_changed = true;
	}

	public void setDateBegin(Date date)
	{
		_message.setDateBegin(date);
		Date end = _message.getDateEnd();
		// An end date earlier than the new begin is pulled up to the begin. For example, begin on
		// day 5 with end on day 3 sets the end to day 5. A null date on either side leaves the end
		// unchanged.
		if (end != null && date != null && end.before(date)) {
		    _message.setDateEnd(date);
        }
		_changed = true;
	}
	
	public boolean canSave()
	{
		return true;
	}
	
	public void save() throws IOException
	{
		Messages.updateMessage(_message);
		for (MessageHistory item : _items)
		{
			// Only records with isNew() are written, since isStatusEditable returns item.isNew().
			if (isStatusEditable(item))
				Messages.updateMessageHistoryRecord(item, _message);
		}
		_changed = false;
	}
	
	public boolean wasChanged()
	{
		return _changed;
	}
	
	private Message loadMessage(Bundle arguments) 
	{
		int messageID = arguments.getInt("message_id");
		int masterFID = arguments.getInt("master_fid");
		
		return Messages.getMessage(messageID, masterFID);
	}
	
	private Message createMessage(Bundle arguments) 
	{
		String message = arguments.getString("create_text");
		return Message.create(message);
	}
	
	private ArrayList<IValue> loadStatuses()
	{
		ArrayList<IValue> statuses = new ArrayList<IValue>();
		for (AttributeValue status : _statusAttr.values())
		{
			// The "created" value and the entry with id -1 are kept out of the choices offered to
			// the user.
			if (status.id() == Attributes.Value.enSCreated
				|| status.id() == -1)
				continue;
			statuses.add(status);
		}
		return statuses;
	}
	
	public boolean isReadOnly()
	{
		TabsManager tabsManager = Services.getTabsManager();
		DayManager dayManager = DayManager.getInstance();
		// Read-only when the Messages tab is not editable, when the current day is read-only, or
		// when the message is a task for a group.
		return !tabsManager.isTabEditable(TabType.Messages) || dayManager.isReadOnly() || _message.isTaskForGroup();
	}
}
