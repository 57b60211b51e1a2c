/*
 * Lists today's route points with their visits for a routes card and tallies them by outcome. init
 * pairs each point with the agent's visit on the route date into RouteItem rows. It then puts each
 * row into one of three counters and reads the highlight setting from the card preferences.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class RoutesWidgetData extends InitableImpl {
	private ArrayList<RouteItem> _list;
	private int _planned = 0;
	private int _success = 0;
	private int _failed = 0;
	private boolean _highlightNotEffective;

	@Override
	public void init(Bundle args) {
		Date date = DateUtils.nowDate();
		int agentId = Persons.getAgentId();
		Route route = Routes.getRouteAtDate(date, agentId);
		_list = new ArrayList<>();
		
		if (route != null) {
			for (RoutePoint p : route.getPoints()) {
				Visit v = Routes.visitFor(agentId, p.getClient().id(), route.getDate());
				_list.add(new RouteItem(p, v));
			}
		}
		
		// The counters are reset before tallying, so a repeated init does not add to earlier
		// counts. Each item lands in exactly one group, so getAllCount equals the list size.
		_success = _failed = _planned = 0;
		for (RouteItem item : _list) {
			Visit visit = item.getVisit();
			// Order matters: an effective visit counts as a success even if it has a reject
			// reason. Otherwise a reject reason other than -1 marks the item failed. No visit, or
			// a reason of -1, leaves it planned.
			if (visit != null && visit.isEffective()) {
				++_success;
			} else if (visit != null && visit.getRejectReason() != -1) {
				++_failed;
			} else {
				++_planned;
			}
		}
		
		DashboardCardPrefs prefs = new DashboardCardPrefs(5003);
		// Defaults to true when the card has no stored setting.
		_highlightNotEffective = prefs.getBoolean("highlight_not_effective", true);
	}

	public ArrayList<RouteItem> getRouteItems() {
		return _list;
	}
	
	public int getPlannedCount() {
		return _planned;
	}
	
	public int getSuccessCount() {
		return _success;
	}
	
	public int getFailedCount() {
		return _failed;
	}
	
	public int getAllCount() {
		return _failed + _success + _planned;
	}
	
	public boolean isHighlightingNotEffective() {
		return _highlightNotEffective;
	}

	public boolean isEmpty() {
		// Also true before init has created the list.
		return _list == null || _list.isEmpty();
	}
}
