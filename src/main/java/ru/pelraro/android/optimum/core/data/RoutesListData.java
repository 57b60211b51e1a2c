/*
 * Loads one agent's route for a date and exposes its points as a sorted, optionally filtered list
 * of RouteItems. It also answers the questions the route screen asks about the selected point.
 * init fills the list; selectItem must be called before the methods that read _selectedItem, since
 * most of them dereference it without a null check. Per-client details come from a ClientContext
 * cached for the last client asked about. The number of device-created points is checked against
 * an agent attribute to limit unplanned visits.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.gps.routing.RouteBuilderManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RoutesListData extends InitableImpl {

	private static final String TAG = RoutesListData.class.getSimpleName();

	private Date _date;
	private List<RouteItem> _list;
	private Route _route;
	private int _agentId;
	private ClientContext _clientContext;
	/**
	 * Holds the limit of device-created route points, read from an agent attribute; a value of
	 * zero or below disables adding.
	 */
	private int _countUnplannedVisits;
	private RouteBuilderManager _routeBuilderManager;
	private ArrayList<Person> _clients;
	private RouteItem _selectedItem = null;

	@Override
	public void init(Bundle arguments) {

		_list = new ArrayList<RouteItem>();

		// arguments must not be null; a missing or non-positive date falls back to the current
		// date.
		long tmp_date = arguments.getLong("key_data", -1);
		_date = tmp_date>0 ? new Date(tmp_date) : DateUtils.nowDate();

		// This filter code is compared with the string resource ids visited and notVisited. A
		// value of -1 keeps every point, and any other value keeps none.
		int visitStatus = arguments.getInt("key_visit_status", -1);
		_agentId = arguments.getInt("key_visit_agent", Persons.getAgentId());
		_routeBuilderManager = new RouteBuilderManager(_date);
		_route = Routes.getRouteAtDate(_date, _agentId);
		if (_route != null) {
			for (RoutePoint point : _route.getPoints()) {
				Visit visit = Routes.visitFor(_agentId, point.getClient().id(), _route.getDate());

				// && binds before ||, so a point passes in three cases: it has a visit and the
				// filter wants visited, it has no visit and the filter wants not visited, or there
				// is no filter.
				if (visitStatus == R.string.visited && visit != null ||
						visitStatus == R.string.notVisited && visit == null ||
						visitStatus == -1) {
					_list.add(new RouteItem(point, visit));
				}
			}
		}
		Collections.sort(_list, _routeBuilderManager.getRouteItemComporator());
		_countUnplannedVisits = Persons.getAgentAttributeInteger(Attributes.ID.OFID_CAN_CREATE_VISITS);
		_clients = Persons.getClients();
		// Clears the cache so the first context lookup builds a fresh one.
		_clientContext = null;
	}

	public Date getDate() {
		return _date;
	}

	public boolean isDateToday() {
		return DateUtils.isToday(_date);
	}

	public List<RouteItem> getList() {
		return _list;
	}

	public boolean isDocumentsAvailableForSelectedPoint() {
		ClientContext context = context();
		return !context.documents().isEmpty();
	}

	public boolean isScriptsAvailableForSelectedPoint() {
		ClientContext context = context();
		return !context.scriptList().isEmpty();
	}

	public boolean canExplicitlyCreateRecommendedDocuments() {
		return context().canExplicitlyCreateRecommendedDocuments();
	}

	public boolean isSelectedStarted() {
		// Looks the visit up again instead of using the one stored in the item, so a visit
		// recorded after init is seen.
		Visit visit = Routes.visitFor(_agentId, _selectedItem.client().id(), _route.getDate());
		VisitController visitController = VisitController.getInstance();
		return visitController.checkVisitStarted(visit);
	}

	public boolean isSelectedPDACreated() {
		// Also returns true when nothing is selected.
		return _selectedItem == null || _selectedItem.isPdaCreated();
	}

	public boolean canGetCoordinates() {
		Visit visit = _selectedItem.getVisit();
		return visit != null && visit.canGetCoordinates();
	}

	public boolean visitExistsForSelectedPoint() {

		return _selectedItem.getVisit() != null;
	}

	public boolean canCreateEvent() {
		// The Events tab must be visible and the selected item must have a client before the
		// context is asked.
		if (Services.getTabsManager().isTabVisible(TabType.Events)) {
			if (_selectedItem.client() == null)
				return false;

			return context().canCreateEvent();
		}

		return false;
	}

	public void selectItem(RouteItem item) {
		_selectedItem = item;
	}

	public Route getRoute() {
		return _route;
	}

	public RouteItem getSelectedItem() {
		return _selectedItem;
	}

	public void deleteSelectedRoutePoint() {

		Person person = _selectedItem.client();

		// Fetches the route again by date and agent, removes the client's point, drops the item
		// from the list and saves the route; the selection itself is left unchanged.
		Route route = Routes.getRouteAtDate(_date, _agentId);
		route.getPoints().delete(person);
		_list.remove(_selectedItem);
		Routes.updateRoute(route);
	}

	public int clientId() {
		return context().person().id();
	}

	private ClientContext context() {
		return context(_selectedItem.client());
	}

	public ClientContext context(Person person) {
		// Rebuilds only when the requested person differs from the cached one, so alternating
		// between two clients rebuilds the context every time.
		if (_clientContext == null
				|| !_clientContext.person().equals(person)) {

			_clientContext = ClientContext.getContext(person,
					Routes.getRouteAtDate(_date, _agentId));
		}

		return _clientContext;
	}

	public RouteBuilderManager getRouteBuilderManager() {
		return _routeBuilderManager;
	}

	public boolean isEducationAvailableForSelectedPoint() {
		return Services.getTabsManager().isEducationLicense();
	}

	public boolean isReadOnly() {
		TabsManager tabsManager = Services.getTabsManager();
		DayManager dayManager = DayManager.getInstance();

		return !tabsManager.isTabEditable(TabType.Routes) || dayManager.isReadOnly();
	}

	public boolean isToday() {
		return DateUtils.isToday(_date);
	}

	public boolean canAddToRoute() {
		// Example: a limit of 3 with 2 device-created points allows adding, and with 3 points it
		// does not; a limit of 0 never allows adding.
		return _countUnplannedVisits > 0 && getUnplannedVisitCount() < _countUnplannedVisits;
	}

	/**
	 * Copies all clients and removes those that already have a point on the route; with no route,
	 * every client is returned.
	 */
	public ArrayList<Person> getClientsNotInRoute() {
		ArrayList<Person> clients = new ArrayList<Person>(_clients);
		if (_route != null) {
			for (RoutePoint point : _route.getPoints()) {
				Person client = point.getClient();
				if (clients.contains(client))
					clients.remove(client);
			}
		}

		return clients;
	}

	public int getRemainingUnplannedVisitCount() {
		// Can be negative when the route holds more device-created points than the limit.
		return _countUnplannedVisits - getUnplannedVisitCount();
	}

	/**
	 * Counts route points flagged as created on the device; returns zero when there is no route.
	 */
	private int getUnplannedVisitCount() {
		int count = 0;
		if (_route != null) {
			for (RoutePoint point : _route.getPoints()) {
				if (point.isPdaCreated())
					++count;
			}
		}

		return count;
	}

	public int getAgentId() {
		return _agentId;
	}

	public RouteItem getRouteItemForClient(Person person) {
		// Matches by id and returns the first matching item, or null for a null person or when
		// nothing matches.
		if (person != null) {
			for (RouteItem item : _list) {
				if (item.client().id() == person.id())
					return item;
			}
		}

		return null;
	}

	public boolean isShowPerfectStoreReports() {
		return context().isPerfectStoreSupported();
	}
}
