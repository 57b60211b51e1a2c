/*
 * Counts today's route points for the agent by visit outcome, for a progress chart card. init
 * resets the counters, finds today's route and checks the visit for each point. A visit with a
 * result is counted as successful or unsuccessful according to isEffective, and any other point
 * stays planned. getPercent turns visited over total into a whole percentage.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;

public class RouteGraphWidgetData extends InitableImpl {
	private int _planned;
	private int _successful;
	private int _unsuccessful;
	/**
	 * Means that no route was found today; a route with no points still sets this to false.
	 */
	private boolean _isEmpty;

	@Override
	public void init(Bundle args) {
		_planned = _successful = _unsuccessful = 0;
		_isEmpty = true;
		Date date = DateUtils.nowDate();
		int agentId = Persons.getAgentId();
		Route route = Routes.getRouteAtDate(date, agentId);

		if (route != null) {
			_isEmpty = false;
			
			for (RoutePoint p : route.getPoints()) {
				Visit v = Routes.visitFor(agentId, p.getClient().id(), route.getDate());
				// A visit without a result counts as planned, the same as no visit at all.
				if (v != null && v.result() != null) {
					if (v.isEffective()) {
						++_successful;
					} else {
						++_unsuccessful;
					}
				} else {
					++_planned;
				}
			}
		}
	}

	public int getPlanned() {
		return _planned;
	}

	public int getSuccessful() {
		return _successful;
	}

	public int getUnsuccessful() {
		return _unsuccessful;
	}
	
	public int getVisited() {
		return _successful + _unsuccessful;
	}

	public boolean isEmpty() {
		return _isEmpty;
	}
	
	public int getPercent() {
		int percent = 0;
		int visited = getVisited();
		int total = _planned + visited;
		if (total != 0) {
			// The value is truncated, not rounded: 2 visited of 3 gives 66.67, reported as 66. A
			// total of 0 returns 0.
			percent = (int) (visited * 100d / total);
		}
		return percent;
	}
}
