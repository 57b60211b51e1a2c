/*
 * Holds the fields of a one-day visit and turns them into a property list for the editor screen.
 * The constructor reads the agent, client, minimum date and an optional fixed date from its
 * arguments and builds the list. setValue updates the date and times by list position, and
 * buildItemList must run again to show the new values. saveService appends the visit as the next
 * point of the agent's route that day, or of a new route, and relies on every field being set, as
 * isCanSave checks.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.propertyitem.DatePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TimePropertyItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.TempRoute;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Editor for a single (one day) visit: a new point of the agent's route on the day, with agent,
 * client, date and the visit's time window.
 */
public class SingleVisitViewData {
	/**
	 * These keys are also the item positions in the list built by buildItemList.
	 */
	private static final int KEY_AGENT = 0;
	private static final int KEY_CLIENT = 1;
	private static final int KEY_DATE = 2;
	private static final int KEY_START_TIME = 3;
	private static final int KEY_END_TIME = 4;

	private final ArrayList<PropertyItem> _list = new ArrayList<PropertyItem>();
	/**
	 * Set by any setValue call, whatever its position.
	 */
	private boolean _isChanged = false;
	/**
	 * True only when no date was passed in, which makes the date row editable.
	 */
	private boolean _canChangeDate = false;

	/**
	 * Lower bound given to the date row; also the default date.
	 */
	private Date _minDate;
	private Person _agent;
	private Person _client;
	private Date _date;
	private Date _startTime;
	private Date _endTime;

	public SingleVisitViewData(Bundle args) {
		long minDateLong = args.getLong("key_min_date", -1);
		// A missing or non-positive minimum date falls back to now.
		_minDate = minDateLong > 0 ? new Date(minDateLong) : new Date();

		// A missing id passes -1 to Persons.getClient; a null result leaves the row invalid and
		// makes isCanSave false.
		_agent = Persons.getClient(args.getInt("key_agent_id", -1));
		_client = Persons.getClient(args.getInt("key_client_id", -1));

		long dateLong = args.getLong("key_date", -1);
		// a date passed in can not be changed
		if (dateLong != -1) {
			_date = new Date(dateLong);
		} else {
			_date = _minDate;
			_canChangeDate = true;
		}

		buildItemList();
	}

	public List<PropertyItem> getItems() {
		return _list;
	}

	/**
	 * Sets new (selected) value for list item.
	 * @param listIndex list item index.
	 * @param extras bundle with extras.
	 */
	public void setValue(int listIndex, Bundle extras) {
		// All three editable rows return their value under "date_value" as epoch milliseconds.
		long dateMillis = extras.getLong("date_value", -1);
		_isChanged = true;

		switch (listIndex) {
			case KEY_DATE:
				_date = new Date(dateMillis);
				break;
			case KEY_START_TIME:
				_startTime = new Date(dateMillis);
				// A start later than the end pulls the end up to the start: with an end of 10:00,
				// a new start of 11:00 gives an end of 11:00, so the window never runs backwards.
				if (_endTime != null && _startTime.after(_endTime))
					_endTime = _startTime;
				break;
			case KEY_END_TIME:
				_endTime = new Date(dateMillis);
				// Likewise, an end before the start pulls the start down to it.
				if (_startTime != null && _startTime.after(_endTime))
					_startTime = _endTime;
				break;
		}
	}

	public void buildItemList() {
		// Rebuilt from scratch from the fields, so positions always equal the KEY_ constants.
		_list.clear();

		ArrayList<Person> agents = new ArrayList<Person>();
		if (_agent != null)
			agents.add(_agent);
		// The agent row offers at most one person, selected at index 0, or nothing selected (-1)
		// when the agent was not found.
		SingleChoicePropertyItem agent = new SingleChoicePropertyItem(KEY_AGENT,
				getString(R.string.single_agent_filter_caption), agents, agents.isEmpty() ? -1 : 0);
		agent.setEditable(false);
		agent.setValid(_agent != null);
		_list.add(agent);

		ArrayList<Person> clients = new ArrayList<Person>();
		if (_client != null)
			clients.add(_client);
		SingleChoicePropertyItem client = new SingleChoicePropertyItem(KEY_CLIENT,
				getString(R.string.client), clients, clients.isEmpty() ? -1 : 0);
		client.setEditable(false);
		client.setValid(_client != null);
		_list.add(client);

		DatePropertyItem dateItem = new DatePropertyItem(KEY_DATE, getString(R.string.date), _date);
		dateItem.setMinDate(_minDate);
		// The date can be changed only when none was passed in.
		dateItem.setEditable(_canChangeDate);
		dateItem.setValid(_date != null);
		_list.add(dateItem);

		TimePropertyItem startTimeItem = new TimePropertyItem(KEY_START_TIME,
				getString(R.string.route_time_from), _startTime);
		startTimeItem.setValid(_startTime != null);
		_list.add(startTimeItem);

		TimePropertyItem endTimeItem = new TimePropertyItem(KEY_END_TIME,
				getString(R.string.route_time_to), _endTime);
		endTimeItem.setValid(_endTime != null);
		_list.add(endTimeItem);
	}

	private String getString(int id) {
		// Strings come from the application's resources, so the class needs no Context.
		return OptimumApplication.app().getResources().getString(id);
	}

	public boolean isCanSave() {
		return _agent != null && _client != null && _date != null
				&& _startTime != null && _endTime != null;
	}

	public boolean isChanged() {
		return _isChanged;
	}

	/**
	 * Adds the visit to the agent's route of the day, or to a new route made on the device when
	 * the agent has none that day.
	 */
	public void saveService() {
		int routeId = 0;
		int pointId = 0;
		List<TempRoute> routes = PersistentFacade.getInstance().getCollection(TempRoute.class,
				DbOperations.getTempRoutes(_agent.id(), _date));
		if (routes != null) {
			for (TempRoute route : routes) {
				routeId = route.getRouteId();
				// Takes the route id of the last route returned and the highest point id among all
				// of them; the new visit becomes the next point.
				pointId = Math.max(pointId, route.getPointId());
			}
		}
		// When there is no route that day, a new id below every stored one and below zero is used:
		// a minimum id of -3 gives -4, and a positive minimum id or none gives -1.
		if (routeId == 0) {
			Integer minId = PersistentFacade.getInstance().get(Integer.class, DbOperations.getRouteMinId());
			routeId = Math.min(minId == null ? 0 : minId, 0) - 1;
		}

		// Times become seconds since midnight: 09:30 gives 34200, and an end of 10:15 then gives a
		// duration of 2700.
		int start = secondsOfDay(_startTime);
		int duration = secondsOfDay(_endTime) - start;
		TempRoute route = new TempRoute(routeId, pointId + 1, _agent, _client, _date, start, duration);
		PersistentFacade.getInstance().put(route, null);
	}

	private static int secondsOfDay(Date time) {
		// Offset from the start of the time's own day, found through dateOnly, in whole seconds.
		return (int) ((time.getTime() - DateUtils.dateOnly(time).getTime()) / 1000);
	}
}
