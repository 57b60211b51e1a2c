/*
 * Shows one message and its status history as a single list. Entry 0 is the message text and entry
 * n (n ≥ 1) is history record n−1, so every position-based method subtracts one before touching
 * the history. initState takes the message and its status attribute from the DataContainer and
 * builds the list. buildItemList reloads history from storage each time and clears the selection.
 * Status changes and comment edits are saved first, then the list is rebuilt and the view
 * notified; deleteMessage removes the message and then its history through two separate queries.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.MessageInfoActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.MessageHistoryItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MessageInfoDataController extends AbstractState {

	private Message _message;
	private ArrayList<MessageHistory> _historyItems;
	private ArrayList<MessageHistoryItem> _items;
	/**
	 * Index into _historyItems, not into _items; -1 means nothing is selected.
	 */
	private int _selectedIndex;
	private Attribute _statusAttr;
	public static final String KEY_CREATE_NEW = "key_create_new";
	private boolean _createNewMode = false;

	@Override
	protected void initState(DataContainer data) {
		_message = (Message) data.get(Message.class);
		_statusAttr = (Attribute) data.get(Attribute.class);
		_selectedIndex = -1;
		_items = new ArrayList<MessageHistoryItem>();
		// When true, isMessageEditable lets the view edit the message text; it defaults to false
		// if the key is absent.
		_createNewMode = data.getBool(KEY_CREATE_NEW, false);
		buildItemList();
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return MessageInfoActivity.class;
	}

	public int getItemCount() {
		return _items.size();
	}

	public Item getItem(int position) {
		return _items.get(position);
	}

	/**
	 * Position 0, the message text, is never editable here; a history entry is editable only when
	 * its record's state() equals 2.
	 */
	public boolean isEditable(int position) {
		if (position == 0) {
			return false;	// текст самого сообщения
		}
		else {
			MessageHistory mh = _historyItems.get(position - 1);
			return mh.state() == 2;
		}
	}

	/**
	 * Position must be at least 1. The edited record is saved against this message and the list is
	 * rebuilt, so positions stay consistent but the selection is cleared.
	 */
	public void setComment(int position, String newComment) {
		MessageHistory mh = _historyItems.get(position - 1);
		mh.setComment(newComment);
		Messages.updateMessageHistoryRecord(mh, _message);
		buildItemList();
		fireListChanged();
	}

	/**
	 * Returns an empty string for position 0 and for any position past the history, e.g. position
	 * 3 with two records gives index 2, which is out of range.
	 */
	public String getComment(int position) {
		int index = position - 1;
		if (index >= 0 && index < _historyItems.size())
			return _historyItems.get(index).comment();
		else
			return "";
	}

	/**
	 * Stores position − 1, so selecting position 0 (the message text) yields -1 and
	 * selectedRecordExists then reports false.
	 */
	public void selectRecord(int position) {
		_selectedIndex = position - 1;
	}

	public boolean selectedRecordExists() {
		return _selectedIndex >= 0 && _selectedIndex < _historyItems.size();
	}

	public String selectedRecordText() {
		MessageHistoryItem mhi = (MessageHistoryItem) _items.get(_selectedIndex + 1);
		return !selectedRecordExists() ? ""
				: mhi.status + " " + ToString.dateShortTime(mhi.dateTime);
	}

	/**
	 * Does nothing when no history record is selected; otherwise rebuilds the list, which also
	 * resets the selection to -1.
	 */
	public void deleteSelectedRecord() {
		if (!selectedRecordExists())
			return;
		recalcMessageStatus();
		buildItemList();
		fireListChanged();
	}

	private void recalcMessageStatus() {
	}

	/**
	 * Records the change as a new history entry stamped with the current time and agent, then
	 * stores the new status on the message itself.
	 */
	private void setStatus(int statusID) {
		MessageHistory mh = new MessageHistory(DateUtil.now(), statusID, Persons.getAgent().id());
		Messages.updateMessageHistoryRecord(mh, _message);
		_message.setStatus(statusID);
		Messages.updateMessage(_message);
		buildItemList();
		fireListChanged();
	}

	private void buildItemList() {
		// Replaces the history list wholesale, so MessageHistory references taken earlier are no
		// longer the ones indexed by position.
		_historyItems = Messages.loadMessageHistory(_message.masterFID(), _message.id());
		_items.clear();
		_selectedIndex = -1;

		int index = 0;
		String caption = getString(R.string.msg_messageText);
		String text = _message.msgText();
		// An empty text shows a placeholder string; msgText() must not be null here, since
		// length() is called on it.
		if (text.length() <= 0) {
			text = getString(R.string.msg_no_text);
		}
		MessageHistoryItem mhi = new MessageHistoryItem();
		mhi.id = index++;
		mhi.dateTime = _message.dateTime();
		mhi.status = caption;
		mhi.text = text;
		_items.add(mhi);

		for (MessageHistory item : _historyItems) {
			// Status text comes from the status attribute; an unknown status id leaves the item's
			// status null.
			AttributeValue v = _statusAttr.value(item.status());
			text = item.comment();
			if (text.length() <= 0) {
				text = getString(R.string.msg_no_comment);
			}
			mhi = new MessageHistoryItem();
			mhi.id = index++;
			mhi.dateTime = item.changeDate();
			mhi.status = v == null ? null : v.getText();
			mhi.text = text;
			_items.add(mhi);
		}
	}

	/**
	 * Offers every status value except the created status and the value with id -1. choose(int)
	 * indexes into that filtered list, so which is a position in it, not a status id.
	 */
	public IChooserContext<IValue> statusChooserContext() {
		IChooserContext<IValue> cc = new IChooserContext<IValue>() {

			private ArrayList<IValue> items = new ArrayList<IValue>();

			public ArrayList<IValue> items() {
				List<AttributeValue> values = _statusAttr.values();
				for (AttributeValue av : values) {
					if (av.id() == Attributes.Value.enSCreated ||
						av.id() == -1) 
						continue;
					items.add(av);
				}
				return items;
			}

			public int selection() {
				return 0;
			}

			public void choose(int which) {
				setStatus(items.get(which).id());
			}

			public String caption() {
				return getString(R.string.msg_message_status_caption);
			}

			public void choose(IValue value) {
			}

		};

		return cc;
	}

	public boolean isMessageEditable() {
		return _createNewMode;
	}

	/**
	 * Deletes the message row first, then its history rows, each through its own query on the
	 * shared PersistentFacade.
	 */
	public void deleteMessage() {
		int id = _message.id();
		Executor messageExecutor = new Executor(DbOperations.getDeleteMessage(id));
		PersistentFacade.getInstance().execQuery(messageExecutor);
		Executor historyExecutor = new Executor(DbOperations.getDeleteMessageHistory(id));
		PersistentFacade.getInstance().execQuery(historyExecutor);
	}

	/**
	 * Wraps a prepared DbOperation so it can run through PersistentFacade.execQuery; returned rows
	 * are ignored and handleRecord always returns true.
	 */
	private static class Executor extends QueryMapper {

		private DbOperation _operation = null;

		public Executor(DbOperation operation) {
			_operation = operation;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _operation;
		}

	}

	public String getMessage() {
		return _message.msgText();
	}

	/**
	 * Saves the new text and patches item 0 in place instead of rebuilding, so history entries and
	 * the selection are left untouched and fireListChanged is not called.
	 */
	public void setMessage(String text) {
		_message.setMessage(text);
		Messages.updateMessage(_message);
		if (_items.size() > 0)
			_items.get(0).text = text;
	}
}
