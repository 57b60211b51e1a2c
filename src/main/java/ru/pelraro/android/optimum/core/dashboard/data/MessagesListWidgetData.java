/*
 * Loads the unread messages for a dashboard list card and trims them to the count stored in the
 * card preferences, 3 by default.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class MessagesListWidgetData extends InitableImpl {
	private List<Message> _list;

	@Override
	public void init(Bundle args) {
		DashboardCardPrefs prefs = new DashboardCardPrefs(5008);
		_list = Messages.getUnreadMessages();
		
		int count = prefs.getInt("key_count", 3);
		if (_list.size() > count) {
			// subList returns a view over the loaded list; it keeps the first count messages in
			// the order getUnreadMessages returned them.
			_list = _list.subList(0, count);
		}
	}

	public List<Message> getMessagesList() {
		return _list;
	}
	
	public boolean isEmpty() {
		// True before init, while _list is still null.
		return _list == null || _list.isEmpty();
	}
}
