/*
 * Contract for the right fragment of a BaseDualActivity. It receives loaded persons, alone or with
 * agent ids, a date range and a show-all flag. It also receives a route with its items for one day
 * and person, plus requests to select a person by position or to choose coordinates.
 */
package ru.pelraro.android.optimum.core.map;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;

public interface IRightDataFragment extends BaseDualActivity.IRightFragment {
	boolean onPersonSelected(int position);
	void startCoordChooser(Person person);

	void onRouteLoaded(Route route, ArrayList<RouteItem> routeItems, Date day, int personId);
	void onPersonsLoaded(ArrayList<Person> persons);
    void onPersonsLoaded(ArrayList<Person> persons, ArrayList<Integer> agentIds, Date dateBegin, Date dateEnd, boolean showAll);
}
