/*
 * Shows one message followed by its history as a single list with three row kinds: the message
 * itself, status headers and comments. setData flattens the message and history into wrapper
 * objects (MessageData, StatusData, CommentData), and the class of each wrapper decides the view
 * type; getView then inflates and fills the matching layout. Status and type captions come from
 * two attributes loaded once in the constructor, and overdue dates are judged against the time the
 * adapter was created. Status headers are not clickable, and getMessageHistory returns the history
 * entry behind a comment row.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class MessageHistoryAdapter extends BaseAdapter
{
	// Типы элементов
	public static final int TYPE_MESSAGE = 0;
	public static final int TYPE_STATUS = 1;
	public static final int TYPE_COMMENT = 2;

	private Context _context;
	private LayoutInflater _inflater;

	/**
	 * Flat row list; after setData the message is at index 0, and before the first setData the
	 * list is empty.
	 */
	private List<IListData> _items;

	private Attribute         _statusAttr;
	private Attribute		  _typesAttr;
	private boolean           _isMessageEditable;
	/**
	 * Captured once, so the overdue check compares end dates with the moment the adapter was
	 * built, not with the current time at bind.
	 */
	private Date              _now;

	public MessageHistoryAdapter(Context context)
	{
		_context = context;
		_inflater = LayoutInflater.from(_context);

		_items = new ArrayList<IListData>();

		_statusAttr = PersistentFacade.getInstance().get(Attribute.class, 251);
		_typesAttr  = PersistentFacade.getInstance().get(Attribute.class, 253);

		_isMessageEditable = false;

		_now = DateUtils.now();
	}

	public void setData(Message message, List<MessageHistory> history, boolean isMessageEditable)
	{
		_items.clear();

		_items.add(new MessageData(message));

		// Starting at -1 gives the first entry a header unless its status is itself -1. Example:
		// statuses 3, 3, 5 give message, status 3, comment, comment, status 5, comment.
		int lastStatus = -1;
		for (final MessageHistory item : history)
		{
			if (lastStatus != item.status())
			{
				// A status with no attribute value still gets a header, with empty text.
				AttributeValue statusValue = _statusAttr.value(item.status());
				String statusText = statusValue == null ? "" : statusValue.getText();
				_items.add(new StatusData(statusText));
				lastStatus = item.status();
			}

			_items.add(new CommentData(item));
		}

		// The flag is stored before notifying, since getView reads it when rows are rebound.
		_isMessageEditable = isMessageEditable;

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _items != null ? _items.size() : 0;
	}

	@Override
	public IListData getItem(int position)
	{
		return _items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the three TYPE_ constants, all below 3, so the list recycles a view only between
		// rows of the same kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		final IListData item = getItem(position);
		// Anything that is neither MessageData nor StatusData counts as a comment.
		return item instanceof MessageData ? TYPE_MESSAGE :
			   (item instanceof StatusData ? TYPE_STATUS : TYPE_COMMENT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// A non-null convertView comes from a row of the same view type, so each case reuses it
		// without checking its layout.
		switch (getItemViewType(position))
		{
		case TYPE_MESSAGE:
			final Message message = ((MessageData)getItem(position)).getMessage();
			if (view == null)
			{
				view = _inflater.inflate(R.layout.item_message_view_text, parent, false);
			}

			final TextView msgText       = (TextView) view.findViewById(R.id.msgText);
			final TextView msgType       = (TextView) view.findViewById(R.id.msgType);
			final TextView msgClient     = (TextView) view.findViewById(R.id.msgClient);
			final TextView msgDates      = (TextView) view.findViewById(R.id.msgDates);

			// Links are switched on only for a non-editable message; in editable mode these
			// settings are left as the layout defines them.
			if (!_isMessageEditable)
			{
				msgText.setLinksClickable(true);
				msgText.setAutoLinkMask(Linkify.WEB_URLS);
				msgText.setFocusable(false);
			}

			msgText.setText(message.msgText());

			final Person client = Persons.getClient(message.clientID());
			final AttributeValue msgTypeAttr  = _typesAttr.value(message.type());

			String clientName = client == null ? "" : client.name();
			// type may stay null, which leaves the type caption empty.
			String type = msgTypeAttr == null ? null : msgTypeAttr.getText();

			if (clientName != null && !clientName.isEmpty())
			{
				msgClient.setText(clientName);
				msgClient.setVisibility(View.VISIBLE);
			}
			else
			{
				msgClient.setVisibility(View.GONE);
			}

			// Даты
			if (message.isTask() || message.isTaskForGroup())
			{
				msgDates.setVisibility(View.VISIBLE);

				// Example: with only an end date the text combines the unset-date placeholder and
				// the formatted end date; with neither date the undefined-dates string is used.
				String dates = _context.getString(R.string.messages_dates_undefined);
				if (message.getDateBegin() != null || message.getDateEnd() != null)
				{
					String begin = message.getDateBegin() == null ? _context.getString(R.string.unset_date_bracket) : ToString.date(message.getDateBegin());
					String end = message.getDateEnd() == null ? _context.getString(R.string.undefined_date_bracket) : ToString.date(message.getDateEnd());
					dates = _context.getString(R.string.messages_dates, begin, end);
				}

				msgDates.setText(dates);

				// Red marks an unfinished task whose end date has passed; finished tasks and tasks
				// with no end date or a future one get the normal colour, which is set explicitly
				// because the view may be recycled.
				if (!Message.isStatusFinished(message.status()) && message.getDateEnd() != null && message.getDateEnd().before(_now))
				{
					msgDates.setTextColor(_context.getResources().getColor(R.color.red_dark));
				}
				else
				{
					msgDates.setTextColor(_context.getResources().getColor(R.color.black_light));
				}
			}
			else
			{
				msgDates.setVisibility(View.GONE);
			}

			msgType.setText(type);
			break;
		case TYPE_COMMENT:
			final MessageHistory history = ((CommentData)getItem(position)).getMessageHistory();
			if (view == null)
			{
				view = _inflater.inflate(R.layout.item_message_view_comment, parent, false);
			}

			final TextView comment = (TextView) view.findViewById(R.id.msgText);
			final TextView changeDate = (TextView) view.findViewById(R.id.msgDateTime);

			changeDate.setText(ToString.dateTimeShort(history.changeDate()));

			comment.setText(history.comment());
			break;
		case TYPE_STATUS:
			final String status = ((StatusData)getItem(position)).getText();
			if (view == null)
			{
				view = _inflater.inflate(R.layout.item_message_view_status, parent, false);
			}
			((TextView)view.findViewById(R.id.msgStatus)).setText(status);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position)
	{
		final IListData item = getItem(position);
		// Status headers are excluded from clicks and selection; the message and comment rows stay
		// enabled.
		return item instanceof StatusData ? false : true;
	}

	public MessageHistory getMessageHistory(int position)
	{
		final IListData item = getItem(position);
		// Returns null for the message and status rows, so callers must check the result.
		return item instanceof CommentData ? ((CommentData)getItem(position)).getMessageHistory() : null;
	}

	/**
	 * Marker type only, letting the three row wrappers share one list.
	 */
	private interface IListData
	{
	}

	private class MessageData implements IListData
	{
		private Message _message;

		MessageData(Message message)
		{
			_message = message;
		}

		Message getMessage()
		{
			return _message;
		}
	}

	private class StatusData implements IListData
	{
		private String _text;

		StatusData(String text)
		{
			_text = text;
		}

		String getText()
		{
			return _text;
		}
	}

	private class CommentData implements IListData
	{
		private MessageHistory _history;

		CommentData(MessageHistory history)
		{
			_history = history;
		}

		MessageHistory getMessageHistory()
		{
			return _history;
		}
	}
}
