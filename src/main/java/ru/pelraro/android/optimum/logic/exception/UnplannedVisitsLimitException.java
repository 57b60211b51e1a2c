/*
 * Records the route and the unplanned-visits limit involved; both fields are final and set once in
 * the constructor.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.Route;

public class UnplannedVisitsLimitException extends BusinessLogicException {
	private final Route _route;
	private final int _limit;
	
	public UnplannedVisitsLimitException (final Route route, final int limit) {
		_route = route;
		_limit = limit;
	}
}
