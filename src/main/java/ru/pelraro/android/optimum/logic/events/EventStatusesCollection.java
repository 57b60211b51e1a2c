/*
 * Keeps an event's statuses in insertion order and treats the last one added as current. findLast
 * walks backwards, so it returns the most recent status that matches a predicate. Both lookups
 * return null when nothing applies.
 */
package ru.pelraro.android.optimum.logic.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

/**
 * Список статусов события
 *
 */
@PersistentObject(table="DS_EventsActions")
public class EventStatusesCollection implements Iterable<EventStatus> {

	private List<EventStatus> _statuses = new ArrayList<EventStatus>();

	@Override
	public Iterator<EventStatus> iterator() {
		return _statuses.iterator();
	}

	/**
	 * Добавить статус в список статусов
	 */
	public void add(EventStatus status) {
		_statuses.add(status);
	}

	/**
	 * Последний статус
	 */
	public EventStatus getLastStatus() {
		if (_statuses.isEmpty())
			return null;

		// The last entry by insertion order, not the one with the latest action date.
		return _statuses.get(_statuses.size() - 1);
	}

	public List<EventStatus> getList() {
		// Returns the backing list itself, so changes made through it change this collection.
		return _statuses;
	}

	public void remove(EventStatus status) {
		// Removal goes by EventStatus.equals, so it removes the first entry with the same author,
		// event, agent, client and action date, even if its status code differs.
		_statuses.remove(status);
	}

	public EventStatus findLast(IPredicate<EventStatus> predicate) {
		for (int i = _statuses.size() - 1; i >= 0; --i) {
			EventStatus status = _statuses.get(i);

			if (predicate.match(status))
				return status;
		}
		return null;
	}
}
