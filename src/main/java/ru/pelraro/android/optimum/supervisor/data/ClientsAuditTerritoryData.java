/*
 * Loads the clients of a territory audit for a team and optional filters, then keeps them sorted
 * and, when asked, limited to those near the device's last known position. init reads the filter
 * arguments, runs one territory query, drops clients not on the caller's route or outside the
 * configured map distance, sorts the rest and refreshes the inherited coordinates cache.
 * setReceivedCoordinates must be called before init for the radius filter to apply;
 * isNeedReloadClientsInRadius then compares later positions with the one that init used.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.clients.Sorting;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class ClientsAuditTerritoryData extends ClientsAuditCommonData {

	private Date _startDate, _endDate;
	private Sorting _sorting;
	private ArrayList<Integer> _team;
	private ArrayList<Person> _list;
	private SettingsManager _settingsManager;
	/**
	 * Set from the bundle in init; when false, received locations are ignored both when filtering
	 * and when deciding on a reload.
	 */
	private boolean _inRadius;
	/**
	 * Latest position passed in by the caller, while _lastUsedLocation is the position the current
	 * list was actually built from.
	 */
	private Location _lastReceivedLocation;
	private Location _lastUsedLocation;
	
	
	public ClientsAuditTerritoryData(Context context, Sorting sorting) {
		super();
		_sorting = sorting;
		_settingsManager = new SettingsManager(context);
	}

	
	@Override
	public void init(Bundle args) {
		// The date period is optional, so without it both dates stay null and are passed to the
		// query that way.
		DatePeriod dp = null;
		if (args.containsKey("key_date_period"))
			dp = (DatePeriod) args.getSerializable("key_date_period");
		_startDate = (dp == null) ? null : dp.getStart();
		_endDate = (dp == null) ? null : dp.getEnd();
		_team = args.getIntegerArrayList("key_agents");
		_inRadius = args.getBoolean("key_in_radius");
		boolean inRoute = args.getBoolean("key_in_route");
		int _filterID = args.getInt("key_user_filter", -1);
		CustomFilter filter = PersistentFacade.getInstance().get(
				CustomFilter.class, _filterID);
		List customFilterValues = (filter == null) ? null
				: filter.getValue();
		ExpandableFilter.Value eventValue = (ExpandableFilter.Value) args.getSerializable("key_event");
		int eventId = -1;
		// A second id of -1 means only the first level was chosen, so the first id is used: value
		// (5, -1) gives event 5, while (5, 12) gives 12.
		if (eventValue != null)
			eventId = (eventValue.secondId() == -1) ? eventValue.firstId()
					: eventValue.secondId();
		ExpandableFilter.Value mainAType = (ExpandableFilter.Value) args.getSerializable("key_attribute");
		int atypeId = (mainAType == null) ? -1 : mainAType.firstId();
		int valueId = (mainAType == null) ? -1 : mainAType.secondId();
		ArrayList<Person> idList = PersistentFacade.getInstance()
				.getCollection(
						Person.class,
						DbOperations.getTerritoryClients(_team,
								customFilterValues, _startDate, _endDate,
								eventId, atypeId, valueId));
		_list = new ArrayList<Person>();
		Route route = getMineRoute();
		for (Person p : idList) {
			if (inRoute && !route.getPoints().isExists(p.id())) {
				continue;
			}
			// With no location received yet, the radius check is skipped and every client passes;
			// clients without coordinates are dropped, and distanceTo returns metres, which are
			// compared with the range setting.
			if (_inRadius && _lastReceivedLocation != null) {
				Location personLocation = getClientLocation(p);
				if (personLocation == null || 
					_lastReceivedLocation.distanceTo(personLocation) > _settingsManager.getMapDistanceRange())
					continue;
			}
			_list.add(p);
		}
		Collections.sort(_list, _sorting.getComparator(_team));	
		// Recorded so isNeedReloadClientsInRadius measures movement from the position this list
		// was built with.
		_lastUsedLocation = this._lastReceivedLocation;
		updateCoordinatesCache(_list);
	}
	
	
	/**
	 * Wraps the client's coordinates in a Location so distanceTo can be used; returns null when
	 * the client has no coordinates.
	 */
	private Location getClientLocation(Person p) {
		LatLng loc = p.getCoordinates();
		if (loc == null) {
			return null;
		}
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(loc.latitude);
		l.setLongitude(loc.longitude);
		return l;
	}
	
	@Override
	public ArrayList<Person> getList() {
		return _list;
	}

	public Sorting getSorting() {
		return _sorting;
	}

	/**
	 * Re-sorts the existing list in place with the team-aware comparator, so init must have run
	 * first.
	 */
	public void setSorting(Sorting sorting) {
		this._sorting = sorting;
		Collections.sort(_list, _sorting.getComparator(_team));
	}

	public Date getStartDate() {
		return _startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}
	
	public ArrayList<Integer> getTeamAgents() {
		return _team;
	}

	public void setReceivedCoordinates(Location loc) {
		_lastReceivedLocation = loc;
	}
	
	public boolean isNeedReloadClientsInRadius() {
		if (!_inRadius) {
			return false;
		}
		if (_lastUsedLocation == null) {
			return true;
		}
		// A reload is needed once the device has moved more than a third of the range from the
		// last used position: with a range of 900 m, moving 301 m triggers it.
		if (_lastUsedLocation.distanceTo(_lastReceivedLocation) > (_settingsManager.getMapDistanceRange() / 3)) {
			return true;
		}
		return false;
	}
	
	public boolean isInRadius() {
		return _inRadius;
	}
}
