/*
 * Callbacks that the left fragment of a BaseDualActivity must implement: showing a person menu,
 * refreshing the fact-request button, and reacting to a chosen person, chosen coordinates or a new
 * device location.
 */
package ru.pelraro.android.optimum.core.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.logic.Person;

public interface ILeftDataFragment extends BaseDualActivity.ILeftFragment {
	void showPersonMenu();
	void updateBtnFactRequest();
	
	void onPersonSelected(Person person);
	void onCoordinatesSelected(Person person, LatLng latLng);
	void onMyLocationChanged(Location location);
}
