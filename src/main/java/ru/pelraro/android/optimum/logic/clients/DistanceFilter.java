/*
 * Accepts a person only when the person's coordinates lie within the map distance range of a fixed
 * location. The range is read from settings once, in the constructor. A missing location or
 * missing coordinates rejects the person.
 */
package ru.pelraro.android.optimum.logic.clients;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class DistanceFilter implements IPredicate<Person>{
	private final float _range;
	/**
	 * One-element buffer reused by every match call; distanceBetween writes the distance in metres
	 * into slot 0, so concurrent calls would share it.
	 */
	private final float[] _results;
	private final Location _location;
	
	public DistanceFilter(Location location) {
		SettingsManager sm = new SettingsManager(LogicService.getContext());
		_range = sm.getMapDistanceRange();
		_results = new float[1];
		_location = location;
	}
	
	@Override
	public boolean match(Person person) {
		LatLng coords = person.getCoordinates();
		boolean result;
		if ((_location == null) || (coords == null)) {
			result = false;
		} else {
			Location.distanceBetween(coords.latitude, coords.longitude, 
					_location.getLatitude(), _location.getLongitude(), _results);
			result = _results[0] <= _range;
		}
		return result;
	}
	
	public Location location() {
		return _location;
	}
}
