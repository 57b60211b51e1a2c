/*
 * Builds a short list of the newest planned events assigned to the current agent, for a dashboard
 * list card. init reads the item limit from the card preferences and loads planned events with the
 * agent as the only responsible person. It sorts them newest first by creation date and copies at
 * most that many into lightweight EventItem rows. getEventsList and isEmpty read that list
 * afterwards.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class EventsListWidgetData extends InitableImpl {
	public static final String KEY_COUNT = "key_count";
	public static final int COUNT_DEFAULT = 3;

	private ArrayList<EventItem> _list;

	@Override
	public void init(Bundle args) {
		_list = new ArrayList<>();
		DashboardCardPrefs prefs = new DashboardCardPrefs(5010);
		// Falls back to COUNT_DEFAULT (3) when the card has no stored count.
		int count = prefs.getInt(KEY_COUNT, COUNT_DEFAULT);

		ArrayList<Integer> responsibles = new ArrayList<>();
		responsibles.add(Persons.getAgentId());
		ArrayList<Event> eventsList = Events.getEvents(null, null, -1, Attributes.Value.ATTRV_EVENT_STATE_PLANNED, -1, responsibles);

		Collections.sort(eventsList, new Comparator<Event>() {
			@Override
			public int compare(Event lhs, Event rhs) {
				// rhs is compared to lhs, which gives descending order, so the most recently
				// created events come first.
				return rhs.getCreationDate().compareTo(lhs.getCreationDate());
			}
		});

		for (Event e : eventsList) {
			// The limit is checked before each add, so a count of 0 gives an empty list, and fewer
			// events than count are all taken.
			if (_list.size() == count) {
				break;
			}

			// The label comes from the client, then the responsible person, and stays empty when
			// neither is set.
			String clientName = "";
			if (e.getClient() != null) {
				clientName = e.getClient().name();
			} else if (e.getResponsiblePerson() != null) {
				clientName = e.getResponsiblePerson().name();
			}
			_list.add(new EventItem(e.getSubject(), clientName, e.id(), e.getAuthorId(), e.getImportance()));
		}
	}

	public ArrayList<EventItem> getEventsList() {
		return _list;
	}

	public boolean isEmpty() {
		// Also true before init has run, since _list is only created there.
		return _list == null || _list.isEmpty();
	}

	public static class EventItem {
		private int _id;
		private int _authorId;
		private int _importanceId;
		private String _title;
		private String _client;

		public EventItem(String title, String client, int id, int authorId, int importanceId) {
			_title = title;
			_client = client;
			_id = id;
			_authorId = authorId;
			_importanceId = importanceId;
		}

		public String getTitle() {
			return _title;
		}

		public String getClient() {
			return _client;
		}

		public int getId() {
			return _id;
		}

		public int getAuthorId() {
			return _authorId;
		}

		public int getImportanceId() {
			return _importanceId;
		}
	}
}
