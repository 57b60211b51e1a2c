/*
 * Lists messages for the date, type and client chosen in a MessageListFilter, and opens the
 * message detail or filter screens. initState loads the status and type attributes and builds the
 * filter from the type values and clients. It then restores the filter's saved state from Options
 * and forces the date to today before the first load. On return from another state the filter is
 * saved and the list reloaded only if the filter reports a change. Items for the view are built
 * fresh from the loaded messages on every getItem call.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.MessageListFilter;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.MessagesActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.MessageItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MessagesDataController extends AbstractState {

	private ArrayList<Message> _messages;
	private MessageListFilter _filter;
	private Attribute _statusAttr;
	private Attribute _typesAttr;

	@Override
	protected Class<? extends Activity> activityClass() {
		return MessagesActivity.class;
	}

	@Override
	protected void initState(DataContainer data) {
		super.initState(data);
		// Attribute ids 251 and 253 are looked up as stored; either may come back null, which
		// createFilter tolerates for the type attribute.
		_statusAttr = PersistentFacade.getInstance().get(Attribute.class, 251);
		_typesAttr = PersistentFacade.getInstance().get(Attribute.class, 253);
		createFilter();
		// An empty string is passed on as is when no filter state has been stored yet.
		String filterInitString = Options.get("MessagesFilter", "");
		_filter.loadState(new StringBuilder(filterInitString));
		// Applied after loadState, so the date always starts at today whatever date was saved.
		_filter.setCurrentDate(DateUtil.nowDate());
		init();
	}

	@Override
	protected void reenterState() {
		// Persists the filter under the same Options key that initState reads, so the choice is
		// restored next time.
		if (_filter.isChanged()) {
			StringBuilder sb = new StringBuilder(100);
			_filter.saveState(sb);
			Options.set("MessagesFilter", sb.toString());
			init();
		}
	}

	private void createFilter() {
		List<AttributeValue> typeValues = new ArrayList<AttributeValue>();
		// The type value with id -1 is excluded from the choices; with no type attribute the type
		// list is empty.
		if (_typesAttr != null) {
			for (AttributeValue v : _typesAttr.values()) 
				if (v.id() != -1)
					typeValues.add(v);
		}
		// create parameters
		MessageListFilter.Parameters params = new MessageListFilter.Parameters();
		params.dateCaption = getString(R.string.messages_filter_by_date);
		params.typeCaption = getString(R.string.messages_filter_by_type);
		params.typeValues = typeValues;
		params.typeDefValueCaption = getString(R.string.messages_filter_all_types);
		params.clientCaption = getString(R.string.messages_filter_client);
		params.clientValues = Persons.getClients();
		params.clientDefValueCaption = getString(R.string.messages_filter_all_clients);
		// create filter
		_filter = new MessageListFilter(params);
	}

	/**
	 * Loads messages matching all three current filter values and replaces the previous list.
	 */
	private void init() {
		Date messageDate = _filter.getCurrentDate();
		int messageTypeID = _filter.getCurrentTypeId();
		int clientID = _filter.getCurrentClientId();
		_messages = Messages.loadMessages(messageDate, messageTypeID, clientID);
	}

	public int getItemCount() {
		// Returns 0 before init has loaded anything.
		return _messages == null ? 0 : _messages.size();
	}

	public Item getItem(int position) {
		return createMessageItem(_messages.get(position));
	}

	/**
	 * Missing type or status text becomes null, and a missing client becomes an empty name.
	 */
	private MessageItem createMessageItem(Message message) {
		Person client = Persons.getClient(message.clientID());
		AttributeValue type = _typesAttr.value(message.type());
		AttributeValue status = _statusAttr.value(message.status());
		MessageItem mi = new MessageItem();
		mi.id = message.id();
		mi.dateTime = message.dateTime();
		mi.type = type == null ? null : type.getText();
		mi.text = message.msgText();
		mi.status = status != null ? status.getText() : null;
		mi.client = client == null ? "" : client.name();
		return mi;
	}

	public CompositeFilter getFilter() {
		return _filter;
	}

	/**
	 * Passes the message, the status attribute and the create-new flag under the keys that
	 * MessageInfoDataController.initState reads.
	 */
	public void gotoMessageInfoActivity(int position, boolean createNew) {
		Message message = _messages.get(position);
		DataContainer data = new DataContainer();
		data.put(Message.class, message);
		data.put(Attribute.class, _statusAttr);
		data.put(MessageInfoDataController.KEY_CREATE_NEW, createNew);
		gotoStateKeepAlive(MessageInfoDataController.class, data);
	}

	/**
	 * Linear search by id, not by reference; returns -1 when the message is not in the current
	 * list.
	 */
	public int getMessagePosition(Message msg) {
		for (int i = 0; i < _messages.size(); i++) {
			Message message = _messages.get(i);
			if (message.id() == msg.id())
				return i;
		}
		return -1;
	}

	public void gotoFilter() {
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}

	/**
	 * Saves the message, records a created-status history entry with the current time and agent,
	 * and puts the message at the top of the list without checking it against the filter.
	 */
	public void addMessage(Message message) {
		Messages.updateMessage(message);
		MessageHistory mh = new MessageHistory(DateUtil.now(), 
				Attributes.Value.enSCreated, Persons.getAgent().id());
		Messages.updateMessageHistoryRecord(mh, message);
		_messages.add(0, message);
	}

}
