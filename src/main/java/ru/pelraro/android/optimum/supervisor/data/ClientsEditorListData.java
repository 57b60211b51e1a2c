/*
 * Builds the client list for a supervisor's route editor for one agent and day, pairing each
 * client with its temporary route and planned service. init loads clients, routes, planned
 * services and future-route clients, drops clients that fail the requested route type, and counts
 * in-route and cyclic clients while building the list. The edit methods change a RouteClientItem
 * only when it is still fixable, and the date helpers compare the chosen day with tomorrow.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RouteClientItem;
import ru.pelraro.android.optimum.logic.RouteServiceItem;
import ru.pelraro.android.optimum.logic.TempRoute;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Data class for client editor.
 *
 */
public class ClientsEditorListData extends InitableImpl{
	
	private ArrayList<RouteClientItem> _list = null;
	private int _agentId;
	private Date _date;
	/**
	 * True when at least one listed client is in the route but not fixable; counters and this flag
	 * cover only clients kept by the type filter.
	 */
	private boolean _hasNotFixedRoute = false;
	private int _countInRoute;
	private int _countInCyclicRoute;
	private ArrayList<Integer> _clientsInFutureRoutes;
	
	@Override
	public void init(Bundle args)
	{
		int type = -1;
		if (args != null) {
			_agentId = args.getInt("key_selected_agent", -1);
			long time = args.getLong("key_date", -1);
			_date = new Date();
			// A missing or non-positive date falls back to the current time set just above.
			if (time > 0) {
				_date.setTime(time);
			}
			type = args.getInt("key_type", -1);
		}
		
		_countInRoute = 0;
		_countInCyclicRoute = 0;
		_hasNotFixedRoute = false;
		
		ArrayList<Person> clients = Persons.getClientsByAgent(_agentId);
		HashMap<Integer, TempRoute> routes = getRoutes();
		HashMap<Integer, ArrayList<RouteServiceItem>> services = getServices();

		// Loaded before the loop because route type 3 in checkRouteType reads this list.
		_clientsInFutureRoutes = PersistentFacade.getInstance().getCollection(
				Integer.class, 
				DbOperations.getClientsExistsInFutureRoutes(_agentId, _date));
		
		_list = new ArrayList<RouteClientItem>(clients.size());
		for (Person p : clients) {
			TempRoute r = routes.get(p.id());
			RouteServiceItem s = findService(r, services.get(p.id()));
			RouteClientItem item = new RouteClientItem(p, s, r);

			if (!checkRouteType(item, type)) {
				continue;
			}
			
			_countInRoute += item.isInRoute() ? 1 : 0;
			_countInCyclicRoute += item.isCyclic() ? 1 : 0;
			// Once true it stays true for the rest of the loop.
			_hasNotFixedRoute = _hasNotFixedRoute || (item.isInRoute() && !item.isFixing());
			
			_list.add(item);
		}
		
		sortList();
	}
	
	public void sortList(){
		Collections.sort(_list);
	}
	
	
	/**
	 * Route type 0 keeps clients in the route, 1 those not in it, 2 those without a cyclic visit,
	 * 3 those absent from future routes; any other value, including -1 from a missing argument,
	 * keeps everyone.
	 */
	private boolean checkRouteType(RouteClientItem item, int routeType) {
		switch (routeType) {
		case 0:
			return item.isInRoute();
		case 1:
			return !item.isInRoute();
		case 2:
			return !item.isCyclic();
		case 3:
			return !_clientsInFutureRoutes.contains(item.getClient().id());
		default:
			break;
		}
		return true;
	}


	/**
	 * Maps client id to that client's temporary route for the agent and date; if two routes share
	 * a client, the later one replaces the earlier.
	 */
	private HashMap<Integer, TempRoute> getRoutes() {
		ArrayList<TempRoute> routesList = PersistentFacade.getInstance().getCollection(
				TempRoute.class, DbOperations.getTempRoutes(_agentId, _date));
		HashMap<Integer, TempRoute> routes = new HashMap<Integer, TempRoute>();
		if (routesList != null) {
			for (TempRoute r : routesList) {
				routes.put(r.getClient().id(), r);
			}
		}
		return routes;
	}
	
	/**
	 * Groups planned services by client id, skipping services that lack a client or an agent so
	 * the map key can always be read.
	 */
	private HashMap<Integer, ArrayList<RouteServiceItem>> getServices() {
		ArrayList<RouteServiceItem> servicesList = PersistentFacade.getInstance().getCollection(
				RouteServiceItem.class, DbOperations.getPlannedRouteServices(_agentId, _date));
		HashMap<Integer, ArrayList<RouteServiceItem>> services = new HashMap<Integer, ArrayList<RouteServiceItem>>(); 
		if(servicesList != null){
			for(RouteServiceItem s : servicesList){
				if (s.getClient() != null && s.getAgent() != null) {
					int clientID = s.getClient().id();
					if (!services.containsKey(clientID)) {
						services.put(clientID, new ArrayList<RouteServiceItem>());
					}
					services.get(clientID).add(s);
				}
			}
		}
		return services;
	}

	/**
	 * Without a route the client's first planned service is used; with a route only the service
	 * that created it is returned, or null if none matches.
	 */
	private RouteServiceItem findService(TempRoute route, ArrayList<RouteServiceItem> serviceItems){
		if(serviceItems == null || serviceItems.isEmpty()) {
			return null;
		}
		
		if (route != null) {
			for (RouteServiceItem s : serviceItems) {
				if (route.isCreatedByService(s)) {
					return s;
				}
			}
		} else {
			return serviceItems.get(0);
		}
		return null;
	}
	
	public ArrayList<RouteClientItem> getList(){
		return _list;
	}

	/**
	 * Returns true if route for current date is readonly
	 */
	public boolean isReadOnly(){
		// c is midnight starting tomorrow, so any date before it is read-only: today at 15:00 is
		// read-only, tomorrow at 00:00 is not.
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtils.dateOnly(new Date()));
		c.add(Calendar.DAY_OF_MONTH, 1); //Save routes today as readonly
		return c.getTimeInMillis() > _date.getTime();
	}
	
	/**
	 * Only fixable items are changed; for other items the call does nothing.
	 */
	public void changeRouteTime(RouteClientItem client, Date time){
		if(client.isFixing()){
			client.setVisitTime(time);
		}
	}	
	
	public void removeRoute(RouteClientItem client){
		if(client.isFixing()){
			client.setDeleted();
		}
	}

	public void restoreRoute(RouteClientItem client){
		client.restoreRoute();
	}
	
	public int getCountClients(){
		return _list.size();
	}
	
	public int getCountInRouteClients(){
		return _countInRoute;
	}
	
	public int getCountInCyclicClients(){
		return _countInCyclicRoute;
	}
	
	public boolean hasNotFixedRoutes(){
		return _hasNotFixedRoute;
	}
	
	/**
	 * Current date.
	 */
	public Date getCurrentDate(){
		return _date;
	}
	
	/**
	 * Returns true if current date is tomorrow
	 */
	public boolean isTomorrowDate(){
		// Both sides are cut to the date, so any time on tomorrow's date counts as tomorrow.
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtils.dateOnly(new Date()));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date date = DateUtils.dateOnly(_date);
		return cal.getTime().equals(date);
	}
	/*
	 * Returns current agent id. 
	 */
	public int getCurrentAgentId(){
		return _agentId;
	}
	
	/**
	 * A positive agent id selects just that agent; otherwise the current user and all team members
	 * are returned.
	 */
	public ArrayList<Integer> getSelectedAgents() {
		ArrayList<Integer> agents = new ArrayList<Integer>();
		if (_agentId > 0) {
			agents.add(_agentId);
		} else {
			agents.add(Persons.getAgentId());
			for(Person p : Persons.getTeamMembers()){
	    		agents.add(p.id());
	    	}
		}
		return agents;
	}
}
