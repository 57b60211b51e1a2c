/*
 * Backs the events list screen: initState builds an EventsFilter from optional client, status and
 * date keys, or, when none is given, restores the filter saved in Options under "EventsFilter",
 * then loads events with Events.getEvents. reenterState reloads and, for a persistent filter,
 * saves it back only when the filter reports a change, for example after FilterDataController
 * edited the same filter object. Navigation methods open EventDataController with an event or a
 * client. Deleting and creating from a sample both check the client's script permissions for one
 * fixed document type and whether the Events tab is visible.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.filters.EventsFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.ui.EventsActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;

/**
 * Контроллер данных для активности {@link ru.pelraro.android.optimum.ui.EventsActivity}.
 */
public class EventsDataController extends SearchableDataController{

	public static final String KEY_DATE_START = "dateStart";
	public static final String KEY_DATE_END = "dateEnd";
	public static final String KEY_CLIENT = "client";
	public static final String KEY_STATUS= "status";

	private EventsFilter _filter = null;
	/**
	 * True only when no filter key was passed; only then is the filter read from and written to
	 * Options.
	 */
	private boolean _persistentFilter = true;

	/**
	 * Results of the last query with the current filter; its Event objects are returned directly
	 * as list items.
	 */
	private List<Event> _data = new ArrayList<Event>();

	@Override
	protected void initState(DataContainer data) {
		super.initState(data);

		Date date = null;
		Person client = null;
		Event.Status status = null;

		Object o = data.get(KEY_CLIENT);
		if(o instanceof Person)
			client = (Person) o;
		o = data.get(KEY_STATUS);
		if(o instanceof Event.Status)
			status = (Event.Status) o;
		o = data.get(KEY_DATE_START);
		if(o instanceof Date)
			date = (Date) o;
		Date date_end = null;
		o = data.get(KEY_DATE_END);
		if(o instanceof Date)
			date_end = (Date) o;

		_filter = createFilter(date, date_end, client, status);
		// E.g. opening with only KEY_CLIENT gives a non-persistent filter, so the user's saved
		// filter is neither applied nor overwritten.
		_persistentFilter = (date == null && date_end == null
				&& client == null && status == null);
		if(_persistentFilter){
			_filter.loadState(new StringBuilder(
					Options.get("EventsFilter", "")));
		}

		_data = Events.getEvents(
				_filter.getDateStart(), _filter.getDateEnd(),
				_filter.getClient(), _filter.getStatus());
	}

	@Override
	protected void reenterState() {

		// Nothing is reloaded or saved unless the filter changed since the last query.
		if(_filter.isChanged()){
			if(_persistentFilter){
				StringBuilder sb = new StringBuilder(100);
				_filter.saveState(sb);
				Options.set("EventsFilter", sb.toString());
			}

			_data = Events.getEvents(
					_filter.getDateStart(), _filter.getDateEnd(),
					_filter.getClient(), _filter.getStatus());
			fireListChanged();
		}
	}

	private EventsFilter createFilter(Date dateStart, Date dateEnd, Person client,
			Event.Status status) {
		return new EventsFilter(client, status, dateStart, dateEnd);
	}

	@Override
	public Item getItem(int position) {

		Item item = null;
		// Positions past the end return null.
		if (_data != null && position < _data.size()) {

			item = _data.get(position);
		}
		return item;
	}

	@Override
	public List<ISearchableItem> getSearchableItems() {

		List<ISearchableItem> infos = new ArrayList<ISearchableItem>();
		if (_data != null) {
			for (Event e : _data) {

				// Both the search text and the display text are the client's short name; every
				// event needs a client here.
				infos.add(new SearchableInfo(e.getClient().getShortName(),
								e.getClient().getShortName(), 0));
			}
		}
		return infos;
	}

	@Override
	protected Class<? extends Activity> activityClass() {

		return EventsActivity.class;
	}

	@Override
	public IFilter getFilter() {

		return _filter;
	}

	/** Показывает фильтр событий. */
	public void gotoFilter() {

		DataContainer data = new DataContainer();
		data.put("filter", _filter);

		// The filter object itself is passed, so changes made on the filter screen show up in
		// isChanged when this state is re-entered.
		gotoStateKeepAlive(FilterDataController.class, data);
	}

	/**
	 * Редактирование события.
	 * @param e событие системы.
	 */
	public void gotoEvent(Event e) {

		DataContainer data = new DataContainer();
		data.put(EventDataController.KEY_EVENT, e);

		gotoStateKeepAlive(EventDataController.class, data);
	}

	/**
	 * Переключение в состояние редактирования события для клиента.
	 */
	public void gotoEvent(Person client) {

		DataContainer data = new DataContainer();
		data.put(EventDataController.KEY_CLIENT, client);

		gotoStateKeepAlive(EventDataController.class, data);
	}

	/**
	 * Удаление события по позиции.
	 *
	 * @param position позиция события в списке.
	 */
	public boolean deleteEvent(int position) {

		// -1 means no selection. An event is deleted only when scripts allow it and it is not
		// read-only; the list is then queried again and the search refreshed. Otherwise returns
		// false.
		if (position != -1 && position < _data.size()) {

			Event e = _data.get(position);
			if (canDeleteEvent(e.getClient()) && !e.isReadOnly()) {

				Events.deleteEvent(e);

				_data = Events.getEvents(
						_filter.getDateStart(), _filter.getDateEnd(), _filter.getClient(), _filter.getStatus());

				fireListChanged();
				requerySearch();

				return true;
			}
		}

		return false;
	}

	/**
	 * Создание события для клиента по образцу события из списка.
	 * @param position позиция события в списке.
	 */
	public void createEvent(Person client, int position) {

		Event e;
		// Nothing happens for an invalid position or null client; otherwise the selected event is
		// sampled for the client and the current agent, then opened for editing.
		if (position != -1 && position < _data.size() && client != null) {

			e = _data.get(position);
			e = e.sample(client, Persons.getAgent());
			gotoEvent(e);
		}
	}

	/**
	 * Показываем диалог выбора клиента для создания события.
	 * @param position позиция события в списке.
	 * @param onError - сообщение об отсутствии у пользователя необходимых прав
	 */

	public IChooserContext<Person> onChooseClientContext(final int position, final ISimpleCallback onError) {

		// Chooser over all clients; selection is 0 and choose(int) maps the index to a client.
		// Permission is checked on choice: allowed clients get a sampled event, others trigger
		// onError when it is given.
		return new IChooserContext<Person>() {

			private ArrayList<Person> _clients = Persons.getClients();

			@Override
			public int selection() {

				return 0;
			}

			@Override
			public ArrayList<Person> items() {

				return _clients;
			}

			@Override
			public void choose(Person client) {

				if (canCreateEventBySample(client)) {
					createEvent(client, position);
				} else {
					if (onError != null) {
						onError.callback();
					}
				}
			}

			@Override
			public void choose(int which) {

				choose(_clients.get(which));
			}

			@Override
			public String caption() {

				return getString(R.string.choose_client);
			}
		};
	}

	/**
	 * Возвращает true, если есть разрешения на создание события на основании другого
	 * @param client выбранный клиент
	 */
	public boolean canCreateEventBySample(Person client) {

		ArrayList<Script> scripts = Scripts.getScriptsFor(client);
		DocumentType dt = DocumentTypes.get(236);
		// False when the Events tab is hidden; true when the document type is not found; otherwise
		// Scripts.canCreateDocument decides over the client's scripts.
		return OptimumApplication.app().getTabsManager().isTabVisible(TabType.Events) ?
					dt !=  null ? Scripts.canCreateDocument(scripts, dt) : true : false;
	}

	/**
	 * Возвращает true, если есть разрешения на удаление события
	 * @param client выбранный клиент
	 */
	public boolean canDeleteEvent(Person client) {

		ArrayList<Script> scripts = Scripts.getScriptsFor(client);
		DocumentType dt = DocumentTypes.get(236);
		// Same rule as canCreateEventBySample, but asks Scripts.canDeleteDocument.
		return OptimumApplication.app().getTabsManager().isTabVisible(TabType.Events) ?
					dt !=  null ? Scripts.canDeleteDocument(scripts, dt) : true : false;
	}
}
