/*
 * Loads the message list for the messages viewer from filters in the bundle and reports whether
 * the list may be edited. init reads an optional date period plus type, client and agent ids,
 * passing null bounds and -1 for filters that are absent. Each call replaces the list.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;

/**
 * Messages viewer data
 *
 */
public class MessagesListData extends InitableImpl
{
	private ArrayList<Message> _list;

	@Override
	public void init(Bundle arguments)
	{
        // The containsKey check gives a null period, and so null start and end bounds, when no
        // period was passed.
        final DatePeriod dp = !arguments.containsKey("key_date_period") ? null : (DatePeriod)arguments.getSerializable("key_date_period");

		_list = Messages.loadMessages(
                dp != null ? dp.getStart() : null,
                dp != null ? dp.getEnd() : null,
				arguments.getInt("key_type", -1),
				arguments.getInt("key_client", -1),
				arguments.getInt("key_agent", -1));
	}
	
	public ArrayList<Message> getList()
	{
		return _list;
	}
	
	public boolean isReadOnly()
	{
		DayManager dayManager = DayManager.getInstance();
		// Follows the same rule as the message editor except the group-task check: read-only when
		// the Messages tab is not editable or the current day is read-only.
		return !Services.getTabsManager().isTabEditable(TabType.Messages) || dayManager.isReadOnly();
	}
}
